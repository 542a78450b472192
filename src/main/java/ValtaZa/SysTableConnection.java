/*
 * Routes transaction control, metadata lookups, queries and table DDL for a connection to script
 * definitions named sys_*.rsd, and falls back to the inherited delegate when a script is absent.
 * Most operations resolve a script's text with readTableDefinition, pass named options such as
 * Verb, CatalogName or TableName to executeWithOptions, and turn the returned ProfileSettings rows
 * into metadata objects. Catalog, schema, procedure and function listings merge delegate results
 * with script results. Tables, columns and parameters instead use the delegate only when the
 * script yields nothing. The generatingSchema flag is shared by connect and getColumns, and
 * supportedMethods caches a script's allowed methods across execute calls.
 */
package ValtaZa;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Relies on the inherited settings and delegate fields. A null delegate turns each fallback into a
 * default value or an error, depending on the method.
 */
public class SysTableConnection extends BaseQueryExecutor {

    /**
     * Shared by every instance. It stays null until ensureColumnNames fills it, and buildColumns
     * then hands it to its FieldCollector.
     */
    private static String[] columnNames;

    /**
     * Set to true while getColumns or connect generate schema files, and reset in their finally
     * blocks. Any call to either method made during generation sees true and skips starting
     * another round.
     */
    private boolean generatingSchema = false;

    /**
     * -1 means the methods of the table script have not been read yet. The first qualifying
     * execute call parses them and every later statement on this instance reuses the cached value.
     */
    private int supportedMethods = -1;

    public SysTableConnection(Context settings, ChainedProvider chain) 
    {
        super(settings, chain);
    }

    /**
     * Appends ".rsd" to the name and resolves it through the page helper, so "sys_transaction" is
     * looked up as "sys_transaction.rsd". It returns the script's content, or null when no file
     * resolves. Callers test the result with isNullOrEmpty, so an empty script counts as absent.
     */
    private String readTableDefinition(String tableName) throws HttpException
    {
        String fullTableName = tableName + "." + "rsd";
        ScriptFile result = getPageHelper().resolveFile(fullTableName);
        if (result == null)
        {
            return null;
        }
        else
        {
            return result.content;
        }
    }

    @Override
    public boolean getAutoCommit() throws Exception
    {
        // The sys_transaction script, when present, takes precedence over the delegate for all
        // transaction calls in this class.
        String fileData = readTableDefinition("sys_transaction");
        
        
        if(ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Hashtable options = new Hashtable();
            options.put("Verb", "GETAUTOCOMMIT");
            // Verb GETAUTOCOMMIT asks the script for its current mode. The value is read from the
            // "autocommit" field of the first returned row only.
            List<ProfileSettings> autoCommitResults = executeWithOptions(null, null, null, 0, fileData, options, 0, CallType.CALL_TABLE_META);
            if (autoCommitResults != null && autoCommitResults.size() > 0)
            {
                // A missing or unreadable value falls back to true.
                return ConfigUtil.toBoolean(autoCommitResults.get(0).getValue("autocommit"), true);
            }
        }
        else
        {
            // The delegate is asked only when no script exists. A script that returns no rows does
            // not reach this branch and ends at the final return of true.
            if(delegate != null)
            {
                return delegate.getAutoCommit();
            }
        }
        // Reached when the script returned no rows, or when there is neither a script nor a
        // delegate.
        return true;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception
    {
        // Same routing as getAutoCommit: the script wins, then the delegate, and with neither the
        // call does nothing.
        String fileData = readTableDefinition("sys_transaction");
        
        if(ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Hashtable options = new Hashtable();
            options.put("Verb", "SETAUTOCOMMIT");
            // The flag travels as the text "true" or "false" because options are passed to the
            // script as named string values.
            options.put("AutoCommit", autoCommit ? "true" : "false");
            executeWithOptions(null, null, null, 0, fileData, options, 0, CallType.CALL_TABLE_META);
        }
        else
        {
            if(delegate != null)
            {
                delegate.setAutoCommit(autoCommit);
            }
        }
    }

    @Override
    public void beginTransaction() throws Exception
    {
        // Verb BEGIN is run through the script. Without a script the delegate starts the
        // transaction, and with no delegate the call is a no-op.
        String fileData = readTableDefinition("sys_transaction");
        
        if(ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Hashtable options = new Hashtable();
            options.put("Verb", "BEGIN");
            executeWithOptions(null, null, null, 0, fileData, options, 0, CallType.CALL_TABLE_META);
        }
        else
        {
            if(delegate != null)
            {
                delegate.beginTransaction();
            }
        }
    }

    @Override
    public void commit() throws Exception
    {
        // Verb COMMIT follows the same script-then-delegate order as beginTransaction.
        String fileData = readTableDefinition("sys_transaction");
        
        if(ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Hashtable options = new Hashtable();
            options.put("Verb", "COMMIT");
            executeWithOptions(null, null, null, 0, fileData, options, 0, CallType.CALL_TABLE_META);
        }
        else
        {
            if(delegate != null)
            {
                delegate.commit();
            }
        }
    }

    @Override
    public void rollback() throws Exception
    {
        // Verb ROLLBACK follows the same script-then-delegate order as beginTransaction.
        String fileData = readTableDefinition("sys_transaction");
        
        if(ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Hashtable options = new Hashtable();
            options.put("Verb", "ROLLBACK");            
            executeWithOptions(null, null, null, 0, fileData, options, 0, CallType.CALL_TABLE_META);
        }
        else
        {
            if(delegate != null)
            {
                delegate.rollback();
            }
        }
    }

    @Override
    public void setTransactionIsolation(int isolationLevel) throws Exception
    {
        // Only the script path translates the numeric level into a named level. The delegate
        // branch receives the original number unchanged.
        String fileData = readTableDefinition("sys_transaction");
        
        if(ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Hashtable options = new Hashtable();
            options.put("Verb", "SETISOLATIONLEVEL");
            // -1 and 65536 both map to REPEATABLE READ. Any value without a case throws before the
            // script runs, so for example a level of 2 raises "Feature is not supported." and no
            // script call is made.
            switch (isolationLevel) {
                case -1:
                case 65536:
                    options.put("IsolationLevel", "REPEATABLE READ");
                    break;
                case 256:
                    options.put("IsolationLevel", "READ UNCOMMITTED");
                    break;
                case 4096:
                    options.put("IsolationLevel", "READ COMMITTED");
                    break;
                case 1048576:
                    options.put("IsolationLevel", "SERIALIZABLE");
                    break;
                default:
                    throw ErrorFactory.error("Feature is not supported.");
            }          
            executeWithOptions(null, null, null, 0, fileData, options, 0, CallType.CALL_TABLE_META);
        }
        else
        {
            if(delegate != null)
            {
                delegate.setTransactionIsolation(isolationLevel);
            }
        }      
    }

    /**
     * Intentionally empty: neither generatingSchema nor the cached supportedMethods is cleared
     * here.
     */
    @Override
    public void resetState() throws Exception
    {
        
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception
    {
        // Delegate catalogs are added first, so they come before script rows in the returned
        // array.
        List<CatalogInfo> catalogs = new ArrayList<CatalogInfo>();
        
        
        if(delegate != null)
        {
            CatalogInfo[] results = delegate.getCatalogs();
            if(results != null)
            {
                for(CatalogInfo catalog : results)
                {
                    catalogs.add(catalog);
                }
            }
        }
        

        String fileData = readTableDefinition("sys_catalogs");

        if(ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            // The catalog listing runs with CALL_CONNECT rather than CALL_TABLE_META and passes no
            // options. Each row becomes one catalog named by its BaseCatalogName.
            List<ProfileSettings> results = executeWithOptions(null, null, null, 0, fileData, null, 0, CallType.CALL_CONNECT);
            if(results != null)
            {
                FieldCollector fieldCollector = new FieldCollector(null);
                for(ProfileSettings table : results)
                {
                    String catalogName = table.getValue("BaseCatalogName");
                    List fields = fieldCollector.collect(table);
                    CatalogInfo catalog = new CatalogInfo(catalogName, fields);
                    
                    catalogs.add(catalog);                    
                }
            }
        
            // With a script, the merged delegate and script list is returned, even when both parts
            // are empty.
            return catalogs.toArray(new CatalogInfo[catalogs.size()]);
        }
        else
        {
            // Without a script, a delegate makes the call return only the delegate's catalogs,
            // possibly none. With neither, the call throws an invalid-object error naming
            // sys_catalogs.rsd.
            if(delegate != null)
            {
                return catalogs.toArray(new CatalogInfo[catalogs.size()]);
            }
            throw ErrorFactory.error("Invalid object name '{0}'.", new Object[]{"sys_catalogs.rsd"});
        }
    }

    @Override
    public CatalogSchema[] getSchemas(String catalog) throws Exception
    {
        // Delegate schemas come first, and script schemas are appended after them.
        List<CatalogSchema> schemas = new ArrayList<CatalogSchema>();
        
        if(delegate != null)
        {
            CatalogSchema[] results = delegate.getSchemas(catalog);
            if(results != null)
            {
                for(CatalogSchema schema : results)
                {
                    schemas.add(schema);
                }
            }
        }

        String fileData = readTableDefinition("sys_schemas");

        if(ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Hashtable opts = new Hashtable();
            // CatalogName is only set for a non-null catalog, so the script receives no catalog
            // option when the caller asks for all catalogs.
            if(catalog != null)
            {
                opts.put("CatalogName", catalog);
            }
            List<ProfileSettings> results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_CONNECT);
            if(results != null)
            {

                for(ProfileSettings table : results)
                {
                    // Properties here are the flat name/value pairs from getNonNullProperties,
                    // unlike the FieldCollector output used for catalogs.
                    List fields = getNonNullProperties(table);
                    CatalogSchema schema = new CatalogSchema(table.getValue("BaseCatalogName"), table.getValue("BaseSchemaName"), fields);
                    
                    schemas.add(schema);                    
                }
            }
        
            return schemas.toArray(new CatalogSchema[schemas.size()]);
        }
        else
        {
            // Without the sys_schemas script, a delegate yields its own schemas only. With
            // neither, the call throws an invalid-object error naming sys_schemas.rsd.
            if(delegate != null)
            {
                return schemas.toArray(new CatalogSchema[schemas.size()]);
            }
            throw ErrorFactory.error("Invalid object name '{0}'.", new Object[]{"sys_schemas.rsd"});
        }


    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String tableName, String[] tableTypes) throws Exception
    {
        // MetadataSources "User" bypasses the scripts entirely. Otherwise fetchTables returns null
        // only when sys_tables is missing, so an empty array from a script that matched nothing is
        // returned as is and the delegate is not consulted.
        TableInfo[] tables = ConfigUtil.isEqual(settings.getValue("MetadataSources"), "User") ? null : fetchTables(catalog, schema, tableName, tableTypes);
        if(tables != null)
        {
            return tables;
        }
        else
        {
            if(delegate != null)
            {
                return delegate.getTables(catalog, schema, tableName, tableTypes);
            }
            else
            {
                return new TableInfo[] {};
            }
        }        
    }

    @Override
    public ColumnMeta[] getColumns(String catalog, String schema, String tableName, String columnName) throws Exception
    {

        // Same rule as getTables: the script result, even an empty array, wins. The delegate is
        // asked only when fetchTableColumns returned null or scripts are bypassed. The columnName
        // filter is passed to the delegate alone.
        ColumnMeta[] columns = ConfigUtil.isEqual(settings.getValue("MetadataSources"), "User") ? null : fetchTableColumns(catalog, schema, tableName);

        if(null == columns && delegate != null)
        {
            columns = delegate.getColumns(catalog, schema, tableName, columnName);
        }
        
        
        if(!generatingSchema)
        {
            // Records whether this call paused the active schema file, so the finally block
            // resumes only what it paused.
            boolean revertStash = false;
            try
            {
                // Set before reading settings so that anything called during generation sees the
                // guard.
                generatingSchema = true;
                String genSchema = settings.getValue("GenerateSchemaFiles");
                boolean genFromData = settings.getBoolean("_ignore_generateschemafiles", false);            
                // Generation on use requires GenerateSchemaFiles to equal "OnUse" ignoring case,
                // and the _ignore_generateschemafiles setting to be false or absent.
                if (ConfigUtil.equalsIgnoreCase("OnUse", genSchema) && !genFromData)
                {
                    // An active schema file is suspended for the duration of generation and
                    // resumed in the finally block.
                    if(getSchemaFile().getActive() != null)
                    {
                        getSchemaFile().suspend();
                        revertStash = true;
                    }
                    String lastTable = null;
                    String lastSchema = null;
                    String lastCatalog = null;
                    // Columns are grouped by comparing each with the previous one only. For
                    // example, the sequence t1.a, t1.b, t2.a, t1.c generates t1, then t2, then t1
                    // again. A null result is treated as no columns.
                    for(ColumnMeta col : columns == null ? new ColumnMeta[0] : columns)
                    {
                        // isEqual is used so that null catalog or schema names compare equal. The
                        // first column always triggers generation because every last* variable
                        // starts as null.
                        if(!ConfigUtil.isEqual(lastTable, col.getTableName()) || !ConfigUtil.isEqual(lastSchema, col.getSchemaName()) || !ConfigUtil.isEqual(lastCatalog, col.getCatalogName()))
                        {                        
                            generateSchemaFile(col.getCatalogName(), col.getSchemaName(), col.getTableName());
                            lastCatalog = col.getCatalogName();
                            lastSchema = col.getSchemaName();
                            lastTable = col.getTableName();
                        }
                    }
                }
            }
            finally
            {
                // The finally block runs even when generateSchemaFile throws, so the file is
                // resumed and the guard is cleared.
                if(revertStash)
                {
                    getSchemaFile().resume();
                }
                generatingSchema = false;
            }
        }


        // Callers never receive null: a missing result becomes an empty array.
        if(columns != null)
        {
            return columns;
        }
        else
        {
            return new ColumnMeta[] {};
        }
    }

    @Override
    public TablePrivilege[] getTablePrivileges(String catalog, String schema, String tableName) throws Exception
    {
        // No script backs table privileges. Without a delegate the result is null rather than an
        // empty array.
        if(delegate != null)
        {
            return delegate.getTablePrivileges(catalog, schema, tableName);
        }
        else
        {
            return null;
        }
    }


    @Override
    public VersionColumn[] getVersionColumns(String catalog, String schema, String table, int scope) throws Exception
    {
        // Stays null when there is no delegate, and the delegate's own null is passed through.
        VersionColumn[] result = null;

        if(delegate != null)
        {
            result = delegate.getVersionColumns(catalog, schema, table, scope);    
        }

        return result;
    }

    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception 
    {
        List<IndexInfo> indexes = new ArrayList<IndexInfo>();

        // Indexes come only from the sys_indexes script. There is no delegate fallback here, so a
        // missing script or MetadataSources "User" ends in the unsupported error at the end of the
        // method.
        String fileData = ConfigUtil.isEqual(this.settings.getValue("MetadataSources"), "User") ? null : readTableDefinition("sys_indexes");
            
        if (ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Object error = null;
            Hashtable opts = new Hashtable();
            // Each filter is sent to the script only when given. Rows are not filtered again
            // locally.
            if (catalog != null)
            {
                opts.put("CatalogName", catalog);
            }
            if(schema != null)
            {
                opts.put("SchemaName", schema);
            }
            if(table != null)
            {
                opts.put("TableName", table);
            }
            List<ProfileSettings> results;
            
            try
            {
                results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_TABLE_META);
            }
            catch(HttpException e)
            {
                // A 404 from the script is rewrapped with a hint that identifiers are
                // case-sensitive, but only when CaseSensitive is on. The code stays 404. Every
                // other HttpException is rethrown unchanged.
                if (this.settings.getBoolean(ConnectionConfig.CaseSensitive, false) && 
                    ConfigUtil.isEqual("404", e.getCode()))
                {
                    throw ErrorFactory.wrap(new RequestBuilder.Builder()
                        .protocol(Protocol.RSB)
                        .format(e.getMessage() + "\r\n" + ErrorFactory.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", ProviderInfo.PROVIDER_NAME))
                        .withCode(404)
                        .build());
                }
                throw e;
            }
            // The row's BaseCatalogName replaces the configured catalog when either multi-catalog
            // or multi-schema support is on. BaseSchemaName replaces the configured schema only
            // when multi-schema support is on.
            boolean supportSchema = this.settings.getBoolean(ConnectionConfig.SupportsMultipleSchemas, false);
            boolean supportCatalog = this.settings.getBoolean(ConnectionConfig.SupportsMultipleCatalogs, false);
            // Maps each index name to the last ordinal given to it, so columns of a multi-column
            // index are numbered in row order.
            Hashtable indexNames = new Hashtable();
            int pos = 0;
            for (ProfileSettings indx : results)
            {
                // Reset to the configured catalog and schema for every row, so one row's override
                // does not carry into the next.
                String finalCatalog = this.settings.getCatalog();
                String finalSchema = this.settings.getSchema();
                if (supportSchema || supportCatalog)
                {
                    if (indx.getValue("BaseCatalogName") != null)
                    {
                        finalCatalog = indx.getValue("BaseCatalogName");
                    }

                    if (supportSchema)
                    {
                        if(indx.getValue("BaseSchemaName") != null)
                        {
                            finalSchema = indx.getValue("BaseSchemaName");
                        }
                    }
                }
                // The table parameter is overwritten by the row's TableName. A later row without
                // TableName keeps the name from the earlier row.
                if (indx.getValue("TableName") != null)
                {
                    table = indx.getValue("TableName");
                }

                String columnName = indx.getValue("ColumnName");
                String indexName = indx.getValue("IndexName");
                // Falls back to 3 when IndexType is missing or cannot be parsed.
                int indexType = ConfigUtil.parseInt(indx.getValue("IndexType"), 3);
                boolean isOwn = ConfigUtil.toBoolean(indx.getValue("IsKey"), false);
                // A key column is always reported as unique, whatever IsUnique says.
                boolean isUnique = isOwn ? true : ConfigUtil.toBoolean(indx.getValue("IsUnique"), false);

                // Rows without an IndexName get a generated one. Key columns share the name built
                // with "PRIMARYKEY", while every other column gets a name built from its own
                // column name.
                if(ConfigUtil.isNullOrEmpty(indexName))
                {
                    indexName = HttpUtil.buildIndexName(
                        finalCatalog,
                        finalSchema,
                        table,
                        isOwn ? "PRIMARYKEY" : columnName
                        );
                }

                int ordinal = 0;
                // The first row of a name gets ordinal 0 and each repeat gets the stored value
                // plus 1. For example, rows for index IX on columns a, b and c receive 0, 1 and 2.
                if(indexNames.containsKey(indexName))
                {
                    ordinal = (((Integer)(indexNames.get(indexName))).intValue() + 1);
                }
                String idxSort = indx.getValue("IndexSortOrder");
                // A missing sort order defaults to "A".
                if(idxSort == null) {
                    idxSort = "A";
                }
                indexNames.put(indexName, ordinal);
                indexes.add(new IndexInfo(
                    getCatalogOrDefault(finalCatalog),
                    getSchemaOrDefault(finalSchema),
                    table,
                    indexName, 
                    columnName, 
                    isUnique, 
                    isOwn, 
                    indexType, 
                    idxSort, 
                    ordinal, 
                    null)
                );
                            
            }
            return indexes.toArray(new IndexInfo[indexes.size()]);
        }
        else 
        {
            // Reached when the script is absent or scripts are bypassed by MetadataSources "User".
            throw ErrorFactory.wrap(new RequestBuilder("Get_indexes is not supported."));
        }
    }


    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception 
    {
        List<ProcedureInfo> procedures = new ArrayList<ProcedureInfo>();

        // Unlike getIndexes, a missing script is not an error here: the method goes straight to
        // the delegate merge below.
        String fileData = ConfigUtil.isEqual(this.settings.getValue("MetadataSources"), "User") ? null : readTableDefinition("sys_sps");
            
        if (ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Object error = null;
            Hashtable opts = new Hashtable();
            // The procedure name filter is applied only by the script through ProcedureName.
            // Locally, rows are filtered by catalog and schema alone.
            if (catalog != null)
            {
                opts.put("CatalogName", catalog);
            }
            if(schema != null)
            {
                opts.put("SchemaName", schema);
            }
            if(procedure != null)
            {
                opts.put("ProcedureName", procedure);
            }
            List<ProfileSettings> results;
            
            try
            {
                results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_TABLE_META);
            }
            catch(HttpException e)
            {
                if (this.settings.getBoolean(ConnectionConfig.CaseSensitive, false) && 
                    ConfigUtil.isEqual("404", e.getCode()))
                {
                    throw ErrorFactory.wrap(new RequestBuilder.Builder()
                        .protocol(Protocol.RSB)
                        .format(e.getMessage() + "\r\n" + ErrorFactory.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", ProviderInfo.PROVIDER_NAME))
                        .withCode(404)
                        .build());
                }
                throw e;
            }
        
            FieldCollector c = new FieldCollector(null);
            for(ProfileSettings f : results)
            {
                String cat = f.getValue("BaseCatalogName");
                String sch = f.getValue("BaseSchemaName");
                String proc = f.getValue("ProcedureName");
                String type = f.getValue("ProcedureType");
                // A missing or empty ProcedureType is reported as "PROCEDURE".
                if (ConfigUtil.isNullOrEmpty(type)) {
                    type = "PROCEDURE";
                }
                String desc = f.getValue("Description");

                // The match ignores case, and a row with a null catalog or schema passes that
                // test. For example, a request for catalog "Sales" keeps rows with "SALES" or with
                // no catalog, but drops rows with "HR".
                boolean catalogmatch = (catalog == null || cat == null || catalog.equalsIgnoreCase(cat));
                boolean schemaatch = (schema == null || sch == null || schema.equalsIgnoreCase(sch));
                
                if(catalogmatch && schemaatch)
                {
                    List fl = c.collect(f);
                    procedures.add(
                        new ProcedureInfo(
                              getCatalogOrDefault(cat)
                            , getSchemaOrDefault(sch)
                            , proc
                            , type
                            , false
                            , desc
                            , fl)
                    );
                }
            }
        }


        // Delegate procedures are appended after script procedures. When neither source exists,
        // the result is an empty array.
        if(delegate != null)
        {
            ProcedureInfo[] results = delegate.getProcedures(catalog, schema, procedure);
            if(results != null)
            {
                for(ProcedureInfo proc : results)
                {
                    procedures.add(proc);
                }
            }
        }
        return procedures.toArray(new ProcedureInfo[procedures.size()]);        
    }

    @Override
    public ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception 
    {
        // Unlike getProcedures, the delegate here is only a replacement used when the script is
        // missing, not a source to merge.
        String fileData = ConfigUtil.isEqual(this.settings.getValue("MetadataSources"), "User") ? null : readTableDefinition("sys_spparams");
        
        if(ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Hashtable opts = new Hashtable();
            new ProfileSettings().setValue("description", "Stored procedure listing from sys script.");
            // Each filter is sent to the script only when non-null.
            if (procedure != null)
            {
                opts.put("ProcedureName", procedure);
            }
            if(catalog != null)
            {
                opts.put("CatalogName", catalog);
            }
            if (schema != null)
            {
                opts.put("SchemaName", schema);
            }

            Object error = null;
            List<ProfileSettings> results;
        
            try
            {
                results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_TABLE_META);
            }
            catch(HttpException e)
            {
                if (this.settings.getBoolean(ConnectionConfig.CaseSensitive, false) && 
                    ConfigUtil.isEqual("404", e.getCode()))
                {
                    throw ErrorFactory.wrap(new RequestBuilder.Builder()
                        .protocol(Protocol.RSB)
                        .format(e.getMessage() + "\r\n" + ErrorFactory.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", ProviderInfo.PROVIDER_NAME))
                        .withCode(404)
                        .build());
                }
                throw e;
            }
            // pos numbers the kept parameters across the whole result, not per procedure. Two
            // procedures with two parameters each are given positions 0 to 3.
            int pos = 0;
            List<ProcedureParameter> columns = new ArrayList<ProcedureParameter>();
            
            FieldCollector c = new FieldCollector(null);
            for(ProfileSettings f : results)
            {
                String cat = f.getValue("BaseCatalogName");
                String sch = f.getValue("BaseSchemaName");

                String proc = f.getValue("ProcedureName");
                
                // Rows without a ProcedureName are skipped and do not consume a position.
                if(ConfigUtil.isNullOrEmpty(proc) == false)
                {
                    String name = f.getValue("ParameterName");
                    String type = f.getValue("Direction");
                    String dataType = f.getValue("DataTypeName");
                    String size = f.getValue("ColumnSize");
                    // A missing or empty ColumnSize is reported as "2000".
                    if(ConfigUtil.isNullOrEmpty(size)){
                        size = "2000";
                    }
                    String scale = f.getValue("NumericScale");                                        
                    String desc = f.getValue("Description");

                    // When these flags are absent, a parameter defaults to nullable, not required
                    // and not sensitive.
                    boolean isNullable = ConfigUtil.toBoolean(f.getValue("IsNullable"), true);
                    boolean isRequired = ConfigUtil.toBoolean(f.getValue("IsRequired"), false);
                    boolean isSensitive = ConfigUtil.toBoolean(f.getValue("IsSensitive"), false);

                    
                    List fl = c.collect(f);
                    columns.add(TypeUtil.createTableInfo(
                          getCatalogOrDefault(cat)
                        , getSchemaOrDefault(sch)
                        , proc
                        , name
                        , type
                        , isNullable
                        , isRequired
                        , isSensitive
                        , dataType
                        , size
                        , scale
                        , desc
                        , pos++
                        , fl
                    ));
                }
            }
            return columns.toArray(new ProcedureParameter[columns.size()]);
        }
        else
        {

            // Without the script, the delegate's parameters are returned as is. With no delegate
            // either, the result is an empty array.
            if(delegate != null)
            {
                return delegate.getProcedureParameters(catalog, schema, procedure);
            }
            else
            {
                return new ProcedureParameter[]{};
            }
        }
    }    

    @Override
    public ProcedureInfo[] getFunctions(String catalog, String schema, String function) throws Exception 
    {
        List<ProcedureInfo> functions = new ArrayList<ProcedureInfo>();

        // Mirrors getProcedures, reading FunctionName instead of ProcedureName and appending
        // delegate functions after script functions.
        String fileData = ConfigUtil.isEqual(this.settings.getValue("MetadataSources"), "User") ? null : readTableDefinition("sys_functions");
            
        if (ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Object error = null;
            Hashtable opts = new Hashtable();
            if (catalog != null)
            {
                opts.put("CatalogName", catalog);
            }
            if(schema != null)
            {
                opts.put("SchemaName", schema);
            }
            if(function != null)
            {
                opts.put("FunctionName", function);
            }
            List<ProfileSettings> results;
            
            try
            {
                results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_TABLE_META);
            }
            catch(HttpException e)
            {
                if (this.settings.getBoolean(ConnectionConfig.CaseSensitive, false) && 
                    ConfigUtil.isEqual("404", e.getCode()))
                {
                    throw ErrorFactory.wrap(new RequestBuilder.Builder()
                        .protocol(Protocol.RSB)
                        .format(e.getMessage() + "\r\n" + ErrorFactory.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", ProviderInfo.PROVIDER_NAME))
                        .withCode(404)
                        .build());
                }
                throw e;
            }
        
            FieldCollector c = new FieldCollector(null);
            for(ProfileSettings f : results)
            {
                String cat = f.getValue("BaseCatalogName");
                String sch = f.getValue("BaseSchemaName");
                String proc = f.getValue("FunctionName");
                String desc = f.getValue("Description");

                // Same case-insensitive filter as getProcedures: a null catalog or schema on
                // either side counts as a match.
                boolean catalogmatch = (catalog == null || cat == null || catalog.equalsIgnoreCase(cat));
                boolean schemaatch = (schema == null || sch == null || schema.equalsIgnoreCase(sch));
                
                if(catalogmatch && schemaatch)
                {
                    List fl = c.collect(f);
                    functions.add(
                        new ProcedureInfo(
                              getCatalogOrDefault(cat)
                            , getSchemaOrDefault(sch)
                            , proc
                            , "FUNCTION"
                            , false
                            , desc
                            , fl)
                    );
                }
            }
        }

        if(delegate != null)
        {
            ProcedureInfo[] results = delegate.getFunctions(catalog, schema, function);
            if(results != null)
            {
                for(ProcedureInfo func : results)
                {
                    functions.add(func);
                }
            }
        }
        return functions.toArray(new ProcedureInfo[functions.size()]);        
        
    }

    @Override
    public ProcedureParameter[] getFunctionColumns(String catalog, String schema, String function) throws Exception 
    {
        // Mirrors getProcedureParameters keyed by FunctionName. The delegate is used only when the
        // script is absent.
        String fileData = ConfigUtil.isEqual(this.settings.getValue("MetadataSources"), "User") ? null : readTableDefinition("sys_functionparameters");
        
        if(ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Object error = null;
            Hashtable opts = new Hashtable();
            if (catalog != null)
            {
                opts.put("CatalogName", catalog);
            }
            if (schema != null)
            {
                opts.put("SchemaName", schema);
            }
            if (function != null)
            {
                opts.put("FunctionName", function);
            }

            List<ProfileSettings> results;
        
            try
            {
                results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_TABLE_META);
            }
            catch(HttpException e)
            {
                if (this.settings.getBoolean(ConnectionConfig.CaseSensitive, false) && 
                    ConfigUtil.isEqual("404", e.getCode()))
                {
                    throw ErrorFactory.wrap(new RequestBuilder.Builder()
                        .protocol(Protocol.RSB)
                        .format(e.getMessage() + "\r\n" + ErrorFactory.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", ProviderInfo.PROVIDER_NAME))
                        .withCode(404)
                        .build());
                }
                throw e;
            }
            // Positions run across all functions in the result, counting only rows that carry a
            // FunctionName.
            int pos = 0;
            List<ProcedureParameter> columns = new ArrayList<ProcedureParameter>();
            
            FieldCollector c = new FieldCollector(null);
            for(ProfileSettings f : results)
            {
                String cat = f.getValue("BaseCatalogName");
                String sch = f.getValue("BaseSchemaName");

                String proc = f.getValue("FunctionName");
                
                if(ConfigUtil.isNullOrEmpty(proc) == false)
                {
                    String name = f.getValue("ParameterName");
                    String type = f.getValue("Direction");
                    String dataType = f.getValue("DataTypeName");
                    String size = f.getValue("ColumnSize");
                    // A missing or empty ColumnSize is reported as "2000", as for procedure
                    // parameters.
                    if(ConfigUtil.isNullOrEmpty(size)){
                        size = "2000";
                    }
                    String scale = f.getValue("NumericScale");                                        
                    String desc = f.getValue("Description");

                    boolean isNullable = ConfigUtil.toBoolean(f.getValue("IsNullable"), true);
                    boolean isRequired = ConfigUtil.toBoolean(f.getValue("IsRequired"), false);
                    boolean isSensitive = ConfigUtil.toBoolean(f.getValue("IsSensitive"), false);                 
                    List fl = c.collect(f);
                    columns.add(TypeUtil.createTableInfo(
                          getCatalogOrDefault(cat)
                        , getSchemaOrDefault(sch)
                        , proc
                        , name
                        , type
                        , isNullable
                        , isRequired
                        , isSensitive
                        , dataType
                        , size
                        , scale
                        , desc
                        , pos++
                        , fl
                    ));
                }
            }
            return columns.toArray(new ProcedureParameter[columns.size()]);
        }
        else
        {

            if(delegate != null)
            {
                return delegate.getFunctionColumns(catalog, schema, function);            
            }
            else
            {
                return new ProcedureParameter[]{};
            }
        }
    }      

    @Override
    public ResultSetSource execute(StatementContext statement, QueryParameters parameters, int flags) throws Exception
    {
        ParsedQuery query = statement.getQuery();
        SqlStatement sql = query.getStatement();
        // Parameters are bound into the statement unless the call is schema-only or binding is
        // disabled in settings.
        if (!ExecuteFlags.isSchemaOnly(flags) && !settings.isParameterBindingDisabled())
        {
            HttpUtil.bindParameters(sql, parameters, settings.getParameterMode());
        }
        ResultSetSource result;
        // CREATE, DROP and ALTER TABLE are handled first. Each helper returns null when no table
        // script exists, which sends the statement to the delegate at the end of this method.
        if (sql.getCreateTable() != null)
        {
            result = executeCreateTable(query);
        }
        else if (sql.getDropTable() != null)
        {
            result = executeDropTable(query);
        }
        else if (sql.getAlterTable() != null)
        {
            result = executeAlterTable(query);
        }
        else
        {
            int queryType = query.getType();
            String table = getObjectName(query, queryType);
            // Quotes are removed so that the table name stored in the options is bare.
            if (TypeUtil.isQuoted(table))
            {
                table = TypeUtil.unquote(table);
            }
            String script;
            // Type 1 statements that are not procedure calls go to sys_data.rsd, and everything
            // else goes to sys_call.rsd, both under the configured location.
            if (queryType == 1 && !sql.isProcedureCall().booleanValue())
            {
                script = joinPath(settings.getLocation(), "sys_data.rsd");
            }
            else
            {
                script = joinPath(settings.getLocation(), "sys_call.rsd");
            }
            Hashtable opts;
            // Native queries get an empty option set and skip the table and procedure validation
            // below.
            if (HttpUtil.isNativeQuery(settings, query))
            {
                opts = new Hashtable();
            }
            else if (query.getType() != 4 && !sql.isProcedureCall())
            {
                // The check is on the sys_data or sys_call script itself, but the error names the
                // requested table.
                if (getPageHelper().resolveFile(script) == null)
                {
                    throw ErrorFactory.error("<{0}> is not a valid table.", new Object[]{table});
                }
                // With RequiresInputArgs set, options are built from the parsed query and its
                // parameters. Otherwise the script starts with no options.
                if (settings.getBoolean(ConnectionConfig.RequiresInputArgs, false))
                {
                    opts = new InputArgumentBuilder(settings).build(query, parameters);
                }
                else
                {
                    opts = new Hashtable();
                }
                // The first statement reads the methods attribute from the parsed script and
                // caches the parsed value. When the definition or its object is null, nothing is
                // cached and no capability check happens on that call.
                if (this.supportedMethods == -1)
                {
                    RsbEngine pageHelper = getPageHelper();
                    ScriptParser definition = pageHelper.buildCommand(pageHelper.resolveFile(script));
                    if (definition != null && definition.rootElement.getObject() != null)
                    {
                        ProfileSettings info = new ProfileSettings();
                        info.setValue("rsb:methods", definition.rootElement.getObject().methods);
                        this.supportedMethods = parseHttpMethods(info.getValue("rsb:methods"));
                        checkTableCapability(query.getStatement(), this.supportedMethods);
                    }
                }
                else
                {
                    checkTableCapability(query.getStatement(), this.supportedMethods);
                }
            }
            else
            {
                // The procedure branch takes parameters from an ExecProcedure held by a
                // QueryStatement. Any other statement leaves procedureOptions null.
                ProcedureParameters procedureOptions = null;
                if (statement instanceof QueryStatement)
                {
                    CreateStatementBase executor = ((QueryStatement) statement).getStatement();
                    if (executor != null && executor instanceof ExecProcedure)
                    {
                        procedureOptions = ((ExecProcedure) executor).getParameters();
                    }
                }
                // Validation is on by default. Setting ValidateStoredProcedureParameters to false
                // skips the resolveName lookup and its error.
                if (settings.getBoolean("ValidateStoredProcedureParameters", true) && resolveName(script, 7) == null)
                {
                    throw ErrorFactory.error("<{0}> is not a valid stored procedure.", new Object[]{table});
                }
                opts = buildParameters(query, parameters, procedureOptions);
            }
            // Every path that produces options records the bare table name under "Table" before
            // the script runs.
            if (opts != null)
            {
                opts.put("Table", table);
            }
            result = super.executeQuery(statement, query, parameters, flags, script, opts);
        }
        // The delegate runs only when this class produced no result, for example a DDL statement
        // with no sys_tables script.
        if (result == null && delegate != null)
        {
            result = delegate.execute(statement, parameters, flags);
        }
        return result;
    }

    @Override
    public void testConnection() throws Exception
    {
        // The delegate is tested first, and its failure propagates before this class runs its own
        // check.
        if (delegate != null)
        {
            delegate.testConnection();
        }
        // A configured TestConnectionOp class takes priority over the sys_connect script.
        Class testClass = (Class) this.settings.getSetting(ConnectionConfig.TestConnectionOp);
        TestOperation test = testClass == null ? null : (TestOperation) ConfigUtil.createInstance(testClass);
        if (test != null)
        {
            getPageHelper().createRunner((ScriptContext) null, (ScriptOutput) null).run(test);
        }
        else
        {
            String fileData = readTableDefinition("sys_connect");
            // With neither a test class nor a sys_connect script, the call fails with code 600
            // instead of reporting success.
            if (ConfigUtil.isNullOrEmpty(fileData))
            {
                throw ErrorFactory.wrap(new RequestBuilder.Builder()
                    .protocol(Protocol.RSB)
                    .format("This provider does not support testing connections.")
                    .withCode(600)
                    .build());
            }
            executeWithOptions(null, null, null, 0, fileData, null, 0, CallType.CALL_CONNECT);
        }
    }

    @Override
    public void connect() throws Exception
    {
        // The delegate connects before this class runs its own scripts.
        if (delegate != null)
        {
            delegate.connect();
        }
        if (settings.getBoolean(ConnectionConfig.UseConnectionPooling, false))
        {
            String scriptName = "sys_connect.rsd";
            // The script is run only when it exists on disk under the location or is known to the
            // resource loader. The path is passed to executeWithOptions rather than the script
            // text.
            if (ConfigUtil.pathExists(joinPath(settings.getLocation(), scriptName)) || getResourceLoader().contains(scriptName))
            {
                executeWithOptions(null, null, null, 0, joinPath(settings.getLocation(), scriptName), null, 0, CallType.CALL_CONNECT);
            }
        }
        // Uses the same guard and suspend/resume pattern as getColumns, but generates files for
        // every table and view when GenerateSchemaFiles is "OnStart".
        if (!generatingSchema)
        {
            boolean revertStash = false;
            try
            {
                generatingSchema = true;
                String genSchema = settings.getValue("GenerateSchemaFiles");
                boolean genFromData = settings.getBoolean("_ignore_generateschemafiles", false);
                if (ConfigUtil.equalsIgnoreCase("OnStart", genSchema) && !genFromData)
                {
                    if (getSchemaFile().getActive() != null)
                    {
                        getSchemaFile().suspend();
                        revertStash = true;
                    }
                    generateSchemaFiles(null, null);
                }
            }
            finally
            {
                if (revertStash)
                {
                    getSchemaFile().resume();
                }
                generatingSchema = false;
            }
        }
    }

    @Override
    public void disconnect() throws Exception
    {
        // Delegate errors propagate, because the delegate call sits outside the try.
        if (delegate != null)
        {
            delegate.disconnect();
        }
        // Failures from the sys_disconnect script are logged and swallowed, so disconnect still
        // completes.
        try
        {
            String fileData = readTableDefinition("sys_disconnect");
            if (ConfigUtil.isNullOrEmpty(fileData) == false)
            {
                executeWithOptions(null, null, null, 0, fileData, new Hashtable(), 0, CallType.CALL_DISCONNECT);
            }
        }
        catch (Exception e)
        {
            settings.getLog().log(0, LogCategory.GENERAL, ConfigUtil.getMessage(e));
        }
    }

    @Override
    protected ResultSetSource executeQuery(StatementContext statement, ParsedQuery query, QueryParameters parameters, int flags, String script, Hashtable options) throws Exception
    {
        // Forwards unchanged to the base implementation.
        return super.executeQuery(statement, query, parameters, flags, script, options);
    }

    /**
     * Converts column rows into ColumnMeta objects. Visible columns are numbered from 0 in input
     * order, and hidden ones are renumbered after them. For example, rows v1, h1, v2 with
     * includeHidden set give v1=0, v2=1, h1=2. Without includeHidden, hidden rows are dropped.
     * Each slot of records is set to null after it is read, so the caller's list cannot be reused.
     */
    public ColumnMeta[] buildColumns(String tableName, List<ProfileSettings> records, boolean includeHidden) throws HttpException
    {
        List<ColumnMeta> visibleColumns = new ArrayList<ColumnMeta>();
        List<ColumnMeta> hiddenColumns = new ArrayList<ColumnMeta>();
        int ordinal = 0;
        boolean supportSchema = this.settings.getBoolean(ConnectionConfig.SupportsMultipleSchemas, false);
        boolean supportCatalog = this.settings.getBoolean(ConnectionConfig.SupportsMultipleCatalogs, false);
        boolean normalize = this.settings.getBoolean("Normalizeschema", false);
        String catalog = this.settings.getCatalog();
        String schema = this.settings.getSchema();
        boolean upperCase = this.settings.isUpperCaseNames();
        ensureColumnNames();
        FieldCollector fieldCollector = new FieldCollector(columnNames);
        TypeMapper typeMapper = this.settings.getTypeMapper();
        for (int index = 0; index < records.size(); index++)
        {
            ProfileSettings record = records.get(index);
            // Reset for every record, so a catalog, schema or upper-casing from one row does not
            // leak into the next.
            catalog = this.settings.getCatalog();
            schema = this.settings.getSchema();
            // release the record once it has been read
            records.set(index, null);
            String dataTypeName = record.getValue("DataTypeName");
            // DataTypeName wins, and SystemDataType is used only when it is missing or empty.
            String nativeType = ConfigUtil.isNullOrEmpty(dataTypeName) ? record.getValue("SystemDataType") : dataTypeName;
            String references = record.getValue("References");
            boolean hasReferences = !ConfigUtil.isNullOrEmpty(references);
            boolean isKey = ConfigUtil.toBoolean(record.getValue("IsKey"), false);
            boolean isReadOnly = ConfigUtil.toBoolean(record.getValue("IsReadOnly"), false);
            boolean isDbGenerated = ConfigUtil.toBoolean(record.getValue("IsDBGenerated"), false);
            boolean isAutoIncrement = ConfigUtil.toBoolean(record.getValue("IsAutoIncrement"), false);
            // Scale is taken from the first non-null of NumericScale, decimal_digits and scale.
            // Precision falls back from NumericPrecision to precision.
            String scale = record.getValue("NumericScale");
            if (scale == null)
            {
                scale = record.getValue("NumericScale");
            }
            if (scale == null)
            {
                scale = record.getValue("decimal_digits");
            }
            if (scale == null)
            {
                scale = record.getValue("scale");
            }
            String precision = record.getValue("NumericPrecision");
            if (precision == null)
            {
                precision = record.getValue("precision");
            }
            // A null from filterIgnoredType sends the column down the string branch below.
            String rsbType = filterIgnoredType(nativeType);
            String sizeText = record.getValue("ColumnSize");
            // A longvarchar native type always gets the configured default size. Otherwise a
            // missing ColumnSize gives -1, and a size that cannot be parsed also gives -1.
            int size = ConfigUtil.isEqual("longvarchar", nativeType) ? this.defaultLongVarcharSize : sizeText == null ? -1 : ConfigUtil.parseInt(sizeText, -1);
            int columnPrecision;
            int columnScale;
            int columnSize;
            int sqlType;
            if (rsbType == null)
            {
                // For these columns, the native type sizes the column, but the reported type is
                // string with zero precision and scale.
                int nativeSqlType = SqlTypes.fromName(nativeType);
                ColumnType typeInfo;
                try
                {
                    // Key and referencing columns are flagged to the type mapper. Any mapping
                    // failure is rethrown wrapped.
                    typeInfo = typeMapper.resolveType(nativeSqlType, Integer.valueOf(size), precision, scale, isKey || hasReferences);
                }
                catch (Exception e)
                {
                    throw ErrorFactory.wrap(e);
                }
                columnPrecision = 0;
                columnScale = 0;
                rsbType = "string";
                columnSize = typeMapper.adjustColumnSize(nativeSqlType, typeInfo.columnSize, typeInfo.scale, rsbType, isKey || hasReferences);
                sqlType = 12;
            }
            else
            {
                // For a recognised type, size, precision and scale all come from the mapper's
                // resolved type.
                sqlType = SqlTypes.fromName(rsbType);
                ColumnType typeInfo;
                try
                {
                    typeInfo = typeMapper.resolveType(sqlType, Integer.valueOf(size), precision, scale, isKey || hasReferences);
                }
                catch (Exception e)
                {
                    throw ErrorFactory.wrap(e);
                }
                columnSize = typeInfo.columnSize;
                columnPrecision = typeInfo.precision;
                columnScale = typeInfo.scale;
            }
            String nullableText = record.getValue("IsNullable");
            if (nullableText == null)
            {
                nullableText = record.getValue("is_nullable");
            }
            // Nullability comes from IsNullable, then is_nullable, and otherwise defaults to true
            // for non-key columns and false for key columns. IsOwnedByDB defaults to true only for
            // key columns that are also read-only.
            boolean isNullable = ConfigUtil.toBoolean(nullableText, !isKey);
            boolean isOwnedByDb = ConfigUtil.toBoolean(record.getValue("IsOwnedByDB"), isKey && isReadOnly);
            boolean isHidden = ConfigUtil.toBoolean(record.getValue("IsHidden"), false);
            // With Normalizeschema on, a non-empty Normalized value that reads as false hides the
            // column. An empty or unparsable value leaves it visible.
            if (!isHidden && normalize)
            {
                String normalized = record.getValue("Normalized");
                if (!ConfigUtil.isNullOrEmpty(normalized) && !ConfigUtil.toBoolean(normalized, true))
                {
                    isHidden = true;
                }
            }
            if (includeHidden || !isHidden)
            {
                // Catalog and schema overrides follow the same rules as in getIndexes.
                if (supportSchema || supportCatalog)
                {
                    if (record.getValue("BaseCatalogName") != null)
                    {
                        catalog = record.getValue("BaseCatalogName");
                    }
                    if (supportSchema && record.getValue("BaseSchemaName") != null)
                    {
                        schema = record.getValue("BaseSchemaName");
                    }
                }
                String table = record.getValue("TableName");
                // Rows without TableName take the table name the caller passed in.
                if (table == null)
                {
                    table = tableName;
                }
                String column = record.getValue("ColumnName");
                // Upper-casing is applied after the overrides, so it covers names taken from the
                // row as well as the configured defaults.
                if (upperCase)
                {
                    if (catalog != null)
                    {
                        catalog = catalog.toUpperCase();
                    }
                    if (schema != null)
                    {
                        schema = schema.toUpperCase();
                    }
                    if (table != null)
                    {
                        table = table.toUpperCase();
                    }
                    if (column != null)
                    {
                        column = column.toUpperCase();
                    }
                }
                int columnOrdinal;
                // Hidden columns do not advance the visible counter. Their placeholder 0 is
                // replaced when they are copied after the loop.
                if (isHidden)
                {
                    columnOrdinal = 0;
                }
                else
                {
                    columnOrdinal = ordinal;
                    ordinal++;
                }
                // For string-branch columns, rsbType was set to "string" above, so typeCode
                // follows that value rather than the native type.
                int typeCode = SqlTypes.fromName(rsbType);
                String description = record.getValue("Description");
                List properties = fieldCollector.collect(record);
                if (isHidden)
                {
                    hiddenColumns.add(new ColumnMeta(0, catalog, schema, table, column, sqlType, typeCode, columnSize, columnPrecision, columnScale, isDbGenerated, isOwnedByDb, isHidden, isNullable, isReadOnly, isKey, isAutoIncrement, description, references,
                            properties));
                }
                else
                {
                    visibleColumns.add(new ColumnMeta(columnOrdinal, catalog, schema, table, column, sqlType, typeCode, columnSize, columnPrecision, columnScale, isDbGenerated, isOwnedByDb, isHidden, isNullable, isReadOnly, isKey, isAutoIncrement, description, references,
                            properties));
                }
            }
        }
        // hidden columns are numbered after all visible ones
        for (ColumnMeta column : hiddenColumns)
        {
            // Ordinals continue from the last visible one, so every returned column has a distinct
            // ordinal.
            visibleColumns.add(ColumnMeta.copyWithOrdinal(column, ordinal++, column.getCatalogName(), column.getSchemaName(), column.getTableName(), column.getName(), column.getType(), column.getTypeCode(), column.getLength(), column.getPrecision(),
                    column.getScale(), column.isDbGenerated(), column.isOwnedByDb(), column.isHidden(), column.isNullable(), column.isReadOnly(), column.isPrimaryKey(), column.isAutoIncrement(), column.getDescription(), column.getReferences(),
                    column.getProperties()));
        }
        return visibleColumns.toArray(new ColumnMeta[visibleColumns.size()]);
    }

    /**
     * Returns null only when the sys_tablecolumns script is missing, which lets getColumns fall
     * back to the delegate. Any other outcome is an array, possibly empty.
     */
    private ColumnMeta[] fetchTableColumns(String catalog, String schema, String tableName) throws Exception
    {
        List<ProfileSettings> results = new ArrayList<ProfileSettings>();
        String fileData = readTableDefinition("sys_tablecolumns");
        if (ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Hashtable opts = new Hashtable();
            if (tableName != null)
            {
                opts.put("TableName", tableName);
            }
            if (catalog != null)
            {
                opts.put("CatalogName", catalog);
            }
            if (schema != null)
            {
                opts.put("SchemaName", schema);
            }
            // When settings skip column metadata, the script is not run and an empty array is
            // returned, so the delegate is not asked either.
            if (results.size() == 0 && !settings.skipsColumnMetadata())
            {
                try
                {
                    results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_TABLE_META);
                }
                catch(HttpException e)
                {
                    if (settings.getBoolean(ConnectionConfig.CaseSensitive, false) && 
                        ConfigUtil.isEqual("404", e.getCode()))
                    {
                        throw ErrorFactory.wrap(new RequestBuilder.Builder()
                            .protocol(Protocol.RSB)
                            .format(e.getMessage() + "\r\n" + ErrorFactory.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", ProviderInfo.PROVIDER_NAME))
                            .withCode(404)
                            .build());
                    }
                    throw e;
                }
            }
            // Hidden columns are always included here.
            return buildColumns(tableName, results, true);
        }
        return null;
    }

    /**
     * Returns null only when the sys_tables script is missing. Otherwise it returns the matching
     * tables, possibly none.
     */
    private TableInfo[] fetchTables(String catalog, String schema, String tableName, String[] tableTypes) throws Exception
    {
        String fileData = readTableDefinition("sys_tables");
        if (ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Hashtable opts = new Hashtable();
            if (catalog != null)
            {
                opts.put("CatalogName", catalog);
            }
            if (schema != null)
            {
                opts.put("SchemaName", schema);
            }
            if (tableName != null)
            {
                opts.put("TableName", tableName);
            }
            if (tableTypes != null)
            {
                // The requested table types are handed to the script as a list, and are also
                // filtered locally below.
                opts.put("TableType", Arrays.asList(tableTypes));
            }
            List<ProfileSettings> results = null;
            List<TableInfo> tables = new ArrayList<TableInfo>();
            if (results == null || results.size() < 1)
            {
                try
                {
                    results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_TABLE_META);
                }
                catch(HttpException e)
                {
                    if (this.settings.getBoolean(ConnectionConfig.CaseSensitive, false) && 
                        ConfigUtil.isEqual("404", e.getCode()))
                    {
                        throw ErrorFactory.wrap(new RequestBuilder.Builder()
                            .protocol(Protocol.RSB)
                            .format(e.getMessage() + "\r\n" + ErrorFactory.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", ProviderInfo.PROVIDER_NAME))
                            .withCode(404)
                            .build());
                    }
                    throw e;
                }
            }
            Hashtable skipGetDeleted = new Hashtable();
            // Replication skip names are compared ignoring case, because both sides are
            // lower-cased.
            String[] skippedTables = (String[]) this.settings.getSetting(ConnectionConfig.ReplicationSkipGetDeleted, new String[0]);
            for (String skipped : skippedTables)
            {
                skipGetDeleted.put(skipped.toLowerCase(), true);
            }
            FieldCollector fieldCollector = new FieldCollector(null);
            for (ProfileSettings record : results)
            {
                String type = record.getValue("TableType");
                // When types are requested, rows with an empty TableType or a type not in the list
                // are dropped.
                if (tableTypes != null && (ConfigUtil.isNullOrEmpty(type) || !ConfigUtil.inArray(tableTypes, type, false)))
                {
                    continue;
                }
                String cat = record.getValue("BaseCatalogName");
                String sch = record.getValue("BaseSchemaName");
                String name = record.getValue("TableName");
                String desc = record.getValue("Description");
                boolean isHidden = ConfigUtil.toBoolean(record.getValue("IsHidden"), false);
                boolean catalogmatch = (catalog == null || cat == null || catalog.equalsIgnoreCase(cat));
                boolean schemaatch = (schema == null || sch == null || schema.equalsIgnoreCase(sch));
                if (catalogmatch && schemaatch)
                {
                    // SupportGetDeleted defaults to true and is forced to false for skipped
                    // tables. The result is written back into the row before its properties are
                    // collected, so the property list carries the final value.
                    boolean supportGetDeleted = ConfigUtil.toBoolean(record.getValue("SupportGetDeleted"), true);
                    if (supportGetDeleted && skipGetDeleted.containsKey(ConfigUtil.toLowerCase(name)))
                    {
                        supportGetDeleted = false;
                    }
                    record.setValue("SupportGetDeleted", supportGetDeleted ? "true" : "false");
                    List properties = fieldCollector.collect(record);
                    tables.add(new TableInfo(getCatalogOrDefault(cat), getSchemaOrDefault(sch), name, type, null, desc, isHidden, properties));
                }
            }
            return tables.toArray(new TableInfo[tables.size()]);
        }
        return null;
    }

    /**
     * Returns null when there is no sys_tables script, so execute hands the statement to the
     * delegate.
     */
    private ResultSetSource executeCreateTable(ParsedQuery query) throws Exception
    {
        SqlStatement sql = query.getStatement();
        String fileData = readTableDefinition("sys_tables");
        if (ConfigUtil.isNullOrEmpty(fileData))
        {
            return null;
        }
        CreateTableStatement create = sql.getCreateTable();
        Hashtable opts = new Hashtable();
        opts.put("table", create.getTableName());
        opts.put("query", sql.getText());
        // Column definitions are flattened into parallel option lists by addColumnDefinitions.
        addColumnDefinitions(opts, create.getColumns(), false);
        boolean unchecked = false;
        if (settings.allowsUncheckedDdl("create"))
        {
            unchecked = true;
        }
        if (!unchecked)
        {
            // Only the first record's info:methods is checked, as a lower-cased substring. For
            // example, "GET,POST" becomes "get,post", which contains "post" and allows CREATE.
            String methods = loadRecords("sys_tables.rsd", true).get(0).getValue("info:methods");
            if (methods == null || !methods.toLowerCase().contains("post"))
            {
                throw ErrorFactory.error("The query cannot be executed: [CREATE TABLE] is not supported.");
            }
            // An existing table is detected by finding any columns under its name. IF NOT EXISTS
            // then turns the call into an empty result instead of an error.
            if (settings.findColumns(null, null, create.getTableName()).size() > 0)
            {
                if (create.ifNotExists())
                {
                    return new ResultBuilder(settings, null).withRows(new ColumnMeta[0], new Vector<Vector>()).build();
                }
                throw ErrorFactory.error("The table [{0}] already exists.", new Object[]{create.getTableName()});
            }
        }
        // A separate statement is built for the script call and closed in finally, even when the
        // script throws.
        StatementContext statement = new QueryStatement(settings, new ParsedQuery(sql, 1, null, null));
        try
        {
            executeWithOptions(statement, statement.getQuery(), null, 0, fileData, opts, 1, CallType.CALL_TABLE_DATA);
            return new ResultBuilder(settings, null).withUpdateCount(0).build();
        }
        finally
        {
            statement.close();
        }
    }

    /**
     * Same structure as executeCreateTable, but the first record's info:methods must contain
     * "delete".
     */
    private ResultSetSource executeDropTable(ParsedQuery query) throws Exception
    {
        SqlStatement sql = query.getStatement();
        String fileData = readTableDefinition("sys_tables");
        if (ConfigUtil.isNullOrEmpty(fileData))
        {
            return null;
        }
        DropTableStatement drop = sql.getDropTable();
        Hashtable opts = new Hashtable();
        opts.put("table", drop.getTableName());
        opts.put("query", sql.getText());
        boolean unchecked = false;
        if (settings.allowsUncheckedDdl("drop"))
        {
            unchecked = true;
        }
        if (!unchecked)
        {
            String methods = loadRecords("sys_tables.rsd", true).get(0).getValue("info:methods");
            if (methods == null || !methods.toLowerCase().contains("delete"))
            {
                throw ErrorFactory.error("The query cannot be executed: [DROP TABLE] is not supported.");
            }
            Schema reference = drop.getTable();
            // A missing table with IF EXISTS returns an update count of -1 instead of raising the
            // does-not-exist error.
            if (settings.findColumns(reference.getCatalog(), reference.getSchema(), reference.getName()).size() <= 0)
            {
                if (drop.ifExists())
                {
                    return new ResultBuilder(settings, null).withUpdateCount(-1).build();
                }
                throw ErrorFactory.error("The table [{0}] does not exist.", new Object[]{drop.getTableName()});
            }
        }
        StatementContext statement = new QueryStatement(settings, new ParsedQuery(sql, 1, null, null));
        try
        {
            executeWithOptions(statement, statement.getQuery(), null, 0, fileData, opts, 3, CallType.CALL_TABLE_DATA);
            return new ResultBuilder(settings, null).withUpdateCount(0).build();
        }
        finally
        {
            statement.close();
        }
    }

    /**
     * Unlike create and drop, the script is detected by its path or resource name, and that name
     * rather than its content is passed to executeWithOptions.
     */
    private ResultSetSource executeAlterTable(ParsedQuery query) throws Exception
    {
        SqlStatement sql = query.getStatement();
        String scriptName = "sys_tables.rsd";
        String scriptPath = joinPath(settings.getLocation(), scriptName);
        if (!ConfigUtil.pathExists(scriptPath) && !getResourceLoader().contains(scriptName))
        {
            return null;
        }
        AlterTableStatement alter = sql.getAlterTable();
        Hashtable opts = new Hashtable();
        opts.put("table", alter.getTableName());
        opts.put("query", sql.getText());
        AlterTableCommand action = alter.getAction();
        // Action types without a case leave alteroption unset.
        switch (action.getType())
        {
            case ADD_COLUMN:
                opts.put("alteroption", "ADD COLUMN");
                break;
            case ALTER_COLUMN:
                opts.put("alteroption", "ALTER COLUMN");
                break;
            case DROP_COLUMN:
                opts.put("alteroption", "DROP COLUMN");
                break;
            default:
                break;
        }
        addColumnDefinitions(opts, action.getColumns(), action.getType() == AlterAction.DROP_COLUMN);
        boolean unchecked = false;
        if (settings.allowsUncheckedDdl("alter"))
        {
            unchecked = true;
        }
        if (!unchecked)
        {
            // ALTER TABLE requires "merge" among the first record's info:methods, unless unchecked
            // DDL is allowed.
            String methods = loadRecords(scriptName, true).get(0).getValue("info:methods");
            if (methods == null || !methods.toLowerCase().contains("merge"))
            {
                throw ErrorFactory.error("The query cannot be executed: [ALTER TABLE] is not supported.");
            }
            Schema reference = alter.getTable();
            if (settings.findColumns(reference.getCatalog(), reference.getSchema(), reference.getName()).size() <= 0)
            {
                // A missing table with IF EXISTS returns an empty row set here, not an update
                // count.
                if (alter.ifExists())
                {
                    return new ResultBuilder(settings, null).withRows(new ColumnMeta[0], new Vector<Vector>()).build();
                }
                throw ErrorFactory.error("The table [{0}] does not exist.", new Object[]{alter.getTableName()});
            }
        }
        StatementContext statement = new QueryStatement(settings, new ParsedQuery(sql, 1, null, null));
        try
        {
            executeWithOptions(statement, statement.getQuery(), null, 0, scriptName, opts, 2, CallType.CALL_TABLE_DATA);
            return new ResultBuilder(settings, null).withUpdateCount(0).build();
        }
        finally
        {
            statement.close();
        }
    }

    /**
     * Builds one list per attribute, where index i in every list describes the same column.
     * Booleans are stored as "true"/"false" text. With null definitions, no column keys are added
     * to opts.
     */
    private static void addColumnDefinitions(Hashtable opts, ColumnDefinitions<ColumnDefinition> definitions, boolean dropColumn) throws HttpException
    {
        if (definitions != null)
        {
            ArrayList names = new ArrayList();
            ArrayList dataTypes = new ArrayList();
            ArrayList rsbDataTypes = new ArrayList();
            ArrayList keys = new ArrayList();
            ArrayList sizes = new ArrayList();
            ArrayList scales = new ArrayList();
            ArrayList nullables = new ArrayList();
            ArrayList defaults = new ArrayList();
            ArrayList autoIncrements = new ArrayList();
            for (ColumnDefinition definition : definitions)
            {
                names.add(definition.name);
                dataTypes.add(definition.dataType);
                rsbDataTypes.add(definition.providerDataType);
                keys.add(definition.isKey ? "true" : "false");
                sizes.add(definition.size);
                scales.add(definition.scale);
                nullables.add(definition.nullable ? "true" : "false");
                defaults.add(definition.defaultValue);
                autoIncrements.add(definition.autoIncrement);
            }
            opts.put("columnname", names);
            opts.put("datatype", dataTypes);
            opts.put("rsbdatatype", rsbDataTypes);
            opts.put("iskey", keys);
            opts.put("columnsize", sizes);
            opts.put("scale", scales);
            opts.put("isnullable", nullables);
            opts.put("columndefault", defaults);
            opts.put("autoincrement", autoIncrements);
        }
    }

    /**
     * Returns a flat list that alternates name and value, using the first indexed value of each
     * name matched by "*". For example, a record with a="1" and b unset yields ["a", "1"].
     */
    private static List<String> getNonNullProperties(ProfileSettings record) throws HttpException
    {
        String[] names = record.getNames("*");
        List properties = new ArrayList();
        for (String name : names)
        {
            if (record.getIndexedValue(name, 0) != null)
            {
                properties.add(name);
                properties.add(record.getIndexedValue(name, 0));
            }
        }
        return properties;
    }

    /**
     * Lazily builds the shared column-name list on first use.
     */
    private static void ensureColumnNames()
    {
        if (columnNames == null)
        {
            columnNames = new String[] { "IsKey", "IsReadOnly", "IsDBGenerated", "IsAutoIncrement", "NumericScale", "ColumnSize",
                    "IsNullable", "TableName", "IsOwnedByDB", "IsHidden", "ColumnName", "BaseCatalogName",
                    "BaseSchemaName", "Description", "References", "DataTypeName", "decimal_digits", "scale" };
        }
    }

    /**
     * Runs the CreateSchema.rsb operation to write location/table.rsd for a single table. Its own
     * errors are logged instead of thrown, so a failure on one table does not stop the loops that
     * call it.
     */
    private void generateSchemaFile(String catalog, String schema, String table) throws HttpException
    {
        settings.getLog().log(2048, LogCategory.GENERAL, "CREATE SCHEMA");
        String operation = "CreateSchema";
        String fileName = table + "." + "rsd";
        try
        {
            // Tables whose schema comes from script info are skipped. If the lookup throws,
            // generation goes ahead anyway.
            if (TypeUtil.getSchemaSource(settings.getLocation(), getResourceLoader(), table) == SchemaSource.FROM_SCRIPTINFO)
            {
                return;
            }
        }
        catch (Exception e)
        {
            // a failed lookup falls through to generating the file
        }
        Hashtable opts = new Hashtable();
        String fileNameKey = "FileName";
        String location = settings.getLocation();
        // The target directory is created when missing, before the output path is built.
        if (!ConfigUtil.pathExists(location))
        {
            ConfigUtil.createDirectory(location);
        }
        opts.put("TableName", table);
        opts.put(fileNameKey, joinPath(location, fileName));
        // Schema and catalog options are sent only when the matching multi-schema or multi-catalog
        // support is on. Empty values fall back to the "schema" or "catalog" setting.
        if (settings.getBoolean(ConnectionConfig.SupportsMultipleSchemas, false))
        {
            if (ConfigUtil.isNullOrEmpty(schema))
            {
                schema = settings.getValue("schema");
            }
            if (!ConfigUtil.isNullOrEmpty(schema))
            {
                opts.put("SchemaName", schema);
            }
        }
        if (settings.getBoolean(ConnectionConfig.SupportsMultipleCatalogs, false))
        {
            if (ConfigUtil.isNullOrEmpty(catalog))
            {
                catalog = settings.getValue("catalog");
            }
            if (!ConfigUtil.isNullOrEmpty(catalog))
            {
                opts.put("CatalogName", catalog);
            }
        }
        try
        {
            executeWithOptions(null, null, null, 0, operation + "." + "rsb", opts,
                    1, CallType.CALL_TABLE_DATA);
        }
        catch (Exception e)
        {
            settings.getLog().log(0, LogCategory.GENERAL, ConfigUtil.getMessage(e));
        }
    }

    /**
     * Listing failures are logged and leave an empty list, so a failed view listing still lets
     * tables be generated.
     */
    private void generateSchemaFiles(String catalog, String schema) throws HttpException
    {
        TableList tables = new TableList();
        TableList views = new TableList();
        try
        {
            tables = settings.getTableList(catalog, schema, null, false);
        }
        catch (Exception e)
        {
            settings.getLog().log(0, LogCategory.GENERAL, e);
        }
        try
        {
            views = settings.getViewList(catalog, schema, null, false);
        }
        catch (Exception e)
        {
            settings.getLog().log(0, LogCategory.GENERAL, e);
        }
        for (int index = 0; index < tables.size(); index++)
        {
            TableInfo table = tables.get(index);
            // Only entries typed TABLE, ignoring case, are generated from the table list.
            if (ConfigUtil.equalsIgnoreCase("TABLE", table.getType()))
            {
                generateSchemaFile(table.getCatalog(), table.getSchema(), table.getName());
            }
        }
        for (int index = 0; index < views.size(); index++)
        {
            TableInfo view = views.get(index);
            // Only entries typed VIEW, ignoring case, are generated from the view list.
            if (ConfigUtil.equalsIgnoreCase("VIEW", view.getType()))
            {
                generateSchemaFile(view.getCatalog(), view.getSchema(), view.getName());
            }
        }
    }
}
