select pg_advisory_xact_lock(hashtext('io.es4j.queue schema'));

create table if not exists queue_message (
  id text not null,
  tenant text,
  scheduled timestamptz,
  expiration timestamptz,
  priority integer,
  retry_counter integer not null,
  state text not null,
  payload_class text not null,
  payload jsonb,
  failures jsonb,
  unique nulls not distinct (id, tenant)
);

create table if not exists queue_dead_letter (
  id text not null,
  tenant text,
  scheduled timestamptz,
  expiration timestamptz,
  priority integer,
  retry_counter integer,
  state text not null,
  payload_class text,
  payload jsonb,
  failed_processors jsonb,
  verticle_id text
);

create table if not exists queue_transaction_log (
  id text not null,
  processor_class text not null,
  message_class text not null,
  tenant text
);
