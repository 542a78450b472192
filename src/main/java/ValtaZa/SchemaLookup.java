/*
 * Finds one table by name in a fixed catalog and schema of a connection. getTable asks the
 * provider from connection.createProvider(true) for every table and returns the first whose name
 * matches ignoring case. HttpException is rethrown unwrapped because it is caught first, other
 * exceptions are wrapped, and no match raises a not-valid-table error.
 */
package ValtaZa;

/**
 * The tables of a connection's catalog and schema, found by name
 */
public class SchemaLookup {
    private final Context connection;
    private final String catalog;
    private final String schema;

    public SchemaLookup(Context connection, String catalog, String schema) {
        this.connection = connection;
        this.catalog = catalog;
        this.schema = schema;
    }

    /**
     * the table of the name, case ignored
     */
    public TableInfo getTable(String name) throws HttpException {
        try {
            for (TableInfo table : connection.createProvider(true).getTables(catalog, schema, null, null)) {
                if (table.getName().equalsIgnoreCase(name)) {
                    return table;
                }
            }
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
        throw ErrorFactory.error("<{0}> is not a valid table.", name);
    }
}
