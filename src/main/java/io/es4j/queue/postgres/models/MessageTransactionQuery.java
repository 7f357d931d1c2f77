/*
 * Query holding id and processor filter lists plus shared QueryOptions.
 */
package io.es4j.queue.postgres.models;

import io.es4j.sql.models.Query;
import io.es4j.sql.models.QueryOptions;

import java.util.List;

public record MessageTransactionQuery(
  List<String> ids,
  List<String> processors,
  QueryOptions options
) implements Query {
}
