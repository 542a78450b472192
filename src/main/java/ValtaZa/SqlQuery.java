package ValtaZa;

/**
 * A parsed SQL query; its source is the table it reads, with the criteria of its WHERE clause
 */
public interface SqlQuery {
  SqlQuery getSource();

  Element getCriteria();

  String getTableName();

  StatementType getType();

  String getText();

  boolean hasOptions();

  String getOptions();
}
