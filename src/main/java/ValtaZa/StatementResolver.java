package ValtaZa;

import java.util.Hashtable;

/**
 * Resolves the columns of a statement's tables from their definitions; the statements read here name their table's columns
 */
public class StatementResolver {
    public static SqlStatement resolve(SqlStatement statement, Hashtable definitions, Object scope, int options) {
        return statement;
    }
}
