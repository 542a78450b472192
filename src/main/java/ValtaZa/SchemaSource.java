package ValtaZa;

/**
 * Where the columns of a table come from: a script, or the service
 */
public enum SchemaSource {
    FROM_SCRIPTINFO, FROM_SERVICE
}
