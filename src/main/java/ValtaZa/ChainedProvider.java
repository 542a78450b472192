/*
 * Gives every operation here a default body that passes the same arguments on to getDelegate(), so
 * an implementer overrides only the calls it handles. When getDelegate() returns null the call
 * stops there: void operations do nothing, most metadata lookups return a zero-length array,
 * getPrimaryKeys, getIndexes, getVersionColumns, execute, createCursor and prepareResult return
 * null, and getAutoCommit and fileExists return true. Each default reads getDelegate() twice, once
 * for the null test and once to forward, so an implementation should return the same value both
 * times.
 */
package ValtaZa;

/**
 * A provider of metadata and query results in a chain: each call it does not answer itself goes to
 * the provider after it, the delegate; at the end of the chain a call gets an empty answer
 */
public interface ChainedProvider extends QueryProcessor {
    /**
     * The next provider in the chain; null makes this provider the last one and switches every
     * default below to its end-of-chain answer.
     */
    ChainedProvider getDelegate();

    /**
     * With no delegate, auto-commit is reported as on; otherwise the delegate's answer is returned
     * unchanged.
     */
    default boolean getAutoCommit() throws Exception {
        return getDelegate() == null || getDelegate().getAutoCommit();
    }

    default void setAutoCommit(boolean autoCommit) throws Exception {
        if (getDelegate() != null) {
            getDelegate().setAutoCommit(autoCommit);
        }
    }

    /**
     * beginTransaction, commit, rollback and setTransactionIsolation do nothing at the end of the
     * chain, so a chain with no provider that handles transactions accepts them without error.
     */
    default void beginTransaction() throws Exception {
        if (getDelegate() != null) {
            getDelegate().beginTransaction();
        }
    }

    default void commit() throws Exception {
        if (getDelegate() != null) {
            getDelegate().commit();
        }
    }

    default void rollback() throws Exception {
        if (getDelegate() != null) {
            getDelegate().rollback();
        }
    }

    default void setTransactionIsolation(int level) throws Exception {
        if (getDelegate() != null) {
            getDelegate().setTransactionIsolation(level);
        }
    }

    default void resetState() throws Exception {
        if (getDelegate() != null) {
            getDelegate().resetState();
        }
    }

    /**
     * Catalogs, schemas, tables, columns, privileges, procedures and functions come back as
     * zero-length arrays, not null, when no provider is left, so callers can loop over them
     * directly.
     */
    default CatalogInfo[] getCatalogs() throws Exception {
        return getDelegate() == null ? new CatalogInfo[0] : getDelegate().getCatalogs();
    }

    default CatalogSchema[] getSchemas(String catalog) throws Exception {
        return getDelegate() == null ? new CatalogSchema[0] : getDelegate().getSchemas(catalog);
    }

    default TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
        return getDelegate() == null ? new TableInfo[0] : getDelegate().getTables(catalog, schema, table, tableTypes);
    }

    default ColumnMeta[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        return getDelegate() == null ? new ColumnMeta[0] : getDelegate().getColumns(catalog, schema, table, column);
    }

    /**
     * Unlike the lookups above, primary keys yield null at the end of the chain, as do getIndexes
     * and getVersionColumns, so callers of these three must check for null.
     */
    default PrimaryKey[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        return getDelegate() == null ? null : getDelegate().getPrimaryKeys(catalog, schema, table);
    }

    default IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        return getDelegate() == null ? null : getDelegate().getIndexes(catalog, schema, table);
    }

    default TablePrivilege[] getTablePrivileges(String catalog, String schema, String table) throws Exception {
        return getDelegate() == null ? new TablePrivilege[0] : getDelegate().getTablePrivileges(catalog, schema, table);
    }

    default VersionColumn[] getVersionColumns(String catalog, String schema, String table, int scope) throws Exception {
        return getDelegate() == null ? null : getDelegate().getVersionColumns(catalog, schema, table, scope);
    }

    default ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        return getDelegate() == null ? new ProcedureInfo[0] : getDelegate().getProcedures(catalog, schema, procedure);
    }

    default ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
        return getDelegate() == null ? new ProcedureParameter[0] : getDelegate().getProcedureParameters(catalog, schema, procedure);
    }

    default ProcedureInfo[] getFunctions(String catalog, String schema, String function) throws Exception {
        return getDelegate() == null ? new ProcedureInfo[0] : getDelegate().getFunctions(catalog, schema, function);
    }

    default ProcedureParameter[] getFunctionColumns(String catalog, String schema, String function) throws Exception {
        return getDelegate() == null ? new ProcedureParameter[0] : getDelegate().getFunctionColumns(catalog, schema, function);
    }

    /**
     * With no delegate, execute returns null instead of a result source.
     */
    default ResultSetSource execute(StatementContext statement, QueryParameters parameters, int flags) throws Exception {
        return getDelegate() == null ? null : getDelegate().execute(statement, parameters, flags);
    }

    /**
     * At the end of the chain testConnection returns without throwing.
     */
    default void testConnection() throws Exception {
        if (getDelegate() != null) {
            getDelegate().testConnection();
        }
    }

    default void connect() throws Exception {
        if (getDelegate() != null) {
            getDelegate().connect();
        }
    }

    default void disconnect() throws Exception {
        if (getDelegate() != null) {
            getDelegate().disconnect();
        }
    }

    /**
     * fileExists answers true when no provider is left, the same as getAutoCommit.
     */
    default boolean fileExists() throws Exception {
        return getDelegate() == null || getDelegate().fileExists();
    }

    default void flush() throws Exception {
        if (getDelegate() != null) {
            getDelegate().flush();
        }
    }

    default void setDirty(boolean dirty) throws Exception {
        if (getDelegate() != null) {
            getDelegate().setDirty(dirty);
        }
    }

    /**
     * A provider that overrides one of these cache calls replaces the forwarding too, so it must
     * call its delegate itself if later providers are to see the call.
     */
    default void clearMetadataCache() throws Exception {
        if (getDelegate() != null) {
            getDelegate().clearMetadataCache();
        }
    }

    default void closeMetadata() throws Exception {
        if (getDelegate() != null) {
            getDelegate().closeMetadata();
        }
    }

    default void reloadMetadata() throws Exception {
        if (getDelegate() != null) {
            getDelegate().reloadMetadata();
        }
    }

    /**
     * createCursor and prepareResult return null when no provider is left; handleResponse and
     * closeCursor below then do nothing.
     */
    default StatementContext createCursor(ParsedQuery query) throws Exception {
        return getDelegate() == null ? null : getDelegate().createCursor(query);
    }

    default ResultInfo prepareResult(StatementContext statement) throws Exception {
        return getDelegate() == null ? null : getDelegate().prepareResult(statement);
    }

    default void handleResponse(Object result) throws Exception {
        if (getDelegate() != null) {
            getDelegate().handleResponse(result);
        }
    }

    default void closeCursor(StatementContext statement) throws Exception {
        if (getDelegate() != null) {
            getDelegate().closeCursor(statement);
        }
    }
}
