package ValtaZa;

/**
 * Makes CACHE QUERY statements: the rows of the query are kept in the connection's query cache under the target name
 */
public class CacheQueryStatementFactory implements StatementFactory {
    @Override
    public CreateStatementBase create(Context connection, ParsedQuery query, String targetName) {
        CacheQueryStatement statement = new CacheQueryStatement();
        statement.connection = connection;
        statement.query = query;
        statement.targetName = targetName;
        return statement;
    }
}
