/*
 * Declares a sink that receives schema and table metadata piece by piece; most writes are scoped
 * by schema name, statement type and table name, and isReady lets a caller check the sink before
 * writing to it.
 */
package ValtaZa;

interface RecordWriter {
    boolean isReady();

    String getLabel();

    /**
     * writeKey is addressed by key position and name alone, with no schema or table scope.
     */
    void writeKey(int keyIndex, String keyName);

    void writeAction(String schemaName, int statementType, String tableName, String columnName, String actionType);

    /**
     * Column size comes as a long precision and an int scale, and the marker and flag values are
     * passed as raw arrays.
     */
    void writeColumn(String schemaName, int statementType, String tableName, String columnName, String columnType, long precision, int scale, byte[] marker, boolean[] flag);

    void writeSourceTypes(String schemaName, int statementType, String tableName, String columnName, String columnType, String[] sourceTypes);

    void writePrimaryKeys(String schemaName, int statementType, String tableName, String pkKeysLabel, String pkKeysValue);

    /**
     * writeSchema takes a TypeHolder for the whole schema instead of table-scoped strings.
     */
    void writeSchema(String schemaName, TypeHolder schemaHolder);

    void writeProperty(String schemaName, int statementType, String tableName, String accessToken, String value);

    void writeAttribute(String schemaName, int statementType, String tableName, String accessToken, String value);

    void writeOption(String schemaName, int statementType, String tableName, String accessToken, String value);

    void writeUniqueKeys(String schemaName, int statementType, String tableName, String pkKeysLabel, String pkKeysValue);

    void writeEmit(String schemaName, int statementType, String tableName, String emittingActionName, String emittingInfo);

    void beginMap(String schemaName, int statementType, String tableName, String mapId);

    void endMap(String schemaName, int statementType, String tableName, String mapId);

    void writeMapState(String schemaName, int statementType, String tableName, String mapState, String keysValue);

    void writeCheckpoint(String schemaName, int statementType, String tableName, String label, String checkpoint, String results);

    void writeResults(String schemaName, int statementType, String tableName, String checkpoint, String results);
}
