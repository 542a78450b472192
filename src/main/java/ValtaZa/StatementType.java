package ValtaZa;

/**
 * The kind of a SQL statement
 */
public enum StatementType {
  SELECT, INSERT, CREATE, UPDATE, DELETE, EXEC, CALL, MERGE, UPSERT, GETDELETED
}
