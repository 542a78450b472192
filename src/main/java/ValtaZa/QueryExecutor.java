package ValtaZa;

/**
 * The data a caller hands in: its tables, views, columns and procedures, and the queries it runs
 */
public interface QueryExecutor
{
    TableInfo[] getTables(String catalog, String schema, String table) throws Exception;

    TableInfo[] getViews(String catalog, String schema, String view) throws Exception;

    ColumnMeta[] getColumns(String catalog, String schema, String table) throws Exception;

    ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception;

    ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception;

    ResultSetSource execute(SqlStatement statement, Object parameters, int flags) throws Exception;
}
