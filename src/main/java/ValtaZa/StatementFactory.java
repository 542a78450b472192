package ValtaZa;

/**
 * Makes the statement that runs a query on a connection, its result going to the target name
 */
public interface StatementFactory {
    CreateStatementBase create(Context connection, ParsedQuery query, String targetName);
}
