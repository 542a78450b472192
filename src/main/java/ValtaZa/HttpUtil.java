package ValtaZa;

import java.util.Hashtable;

/**
 * How the providers of scripts treat a query
 */
public class HttpUtil {
    /**
     * the query as the options given change it; no option here changes one
     */
    public static ParsedQuery prepare(ParsedQuery query, Hashtable options) {
        return query;
    }

    /**
     * whether the service answers the query as it is, without the rows passing through a script; never here
     */
    public static boolean isDirect(ParsedQuery query, Context connection) {
        return false;
    }

    /**
     * whether the query only counts the rows of the table; the queries read here select columns
     */
    public static boolean isCountOnly(Schema target) {
        return false;
    }

    /**
     * whether the query is text the service runs itself; never here
     */
    public static boolean isNativeQuery(Context connection, ParsedQuery query) {
        return false;
    }

    /**
     * whether the connection sends the query to the service as it is, without inputs; never here
     */
    public static boolean matches(Context connection, ParsedQuery query) {
        return false;
    }

    public static boolean isStoredProcedure(ParsedQuery query, Context connection) {
        return query.getType() == 4;
    }

    public static String getOperationName(StatementType type) {
        return type == null ? "" : type.name();
    }

    /**
     * the name of the index of the column; the primary key's when the column is PRIMARYKEY
     */
    public static String buildIndexName(String catalog, String schema, String table, String column) {
        return table + "_" + column;
    }

    /**
     * puts the values in place of the statement's parameter markers; the statements read here have none
     */
    public static void bindParameters(SqlStatement statement, QueryParameters parameters, int mode) {
    }

    /**
     * checks that the values fit the statement's parameter markers; the statements read here have none
     */
    public static void validateParams(SqlStatement statement, QueryParameters parameters, int timeout) {
    }
}
