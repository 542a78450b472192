package ValtaZa;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class SysTableConnection extends BaseQueryExecutor {

    private static String[] columnNames;

    private boolean generatingSchema = false;

    private int supportedMethods = -1;

    public SysTableConnection(Config settings, ChainedProvider chain) 
    {
        super((ProviderConfig) settings, chain);
    }

    private String readTableDefinition(String tableName) throws HttpException
    {
        String fullTableName = tableName + "." + "rsd";
        ScriptFile result = getPageHelper().find(fullTableName);
        if (result == null)
        {
            return null;
        }
        else
        {
            return ConfigUtil.getScriptContent(result.content, fullTableName);
        }
    }

    @Override
    public boolean getAutoCommit() throws Exception
    {
        String fileData = readTableDefinition("sys_transaction");
        
        
        if(ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Hashtable options = new Hashtable();
            options.put("Verb", "GETAUTOCOMMIT");
            List<ScriptRecord> autoCommitResults = executeWithOptions(null, null, null, 0, fileData, options, 0, CallType.CALL_TABLE_META);
            if (autoCommitResults != null && autoCommitResults.size() > 0)
            {
                return ConfigUtil.toBoolean(autoCommitResults.get(0).getAttribute("autocommit"), true);
            }
        }
        else
        {
            if(delegate != null)
            {
                return delegate.getAutoCommit();
            }
        }
        return true;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception
    {
        String fileData = readTableDefinition("sys_transaction");
        
        if(ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Hashtable options = new Hashtable();
            options.put("Verb", "SETAUTOCOMMIT");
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
        String fileData = readTableDefinition("sys_transaction");
        
        if(ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Hashtable options = new Hashtable();
            options.put("Verb", "SETISOLATIONLEVEL");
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
                    throw Errors.create(Protocol.RSB, "Feature is not supported.");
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

    @Override
    public void resetState() throws Exception
    {
        
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception
    {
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
            List<ScriptRecord> results = executeWithOptions(null, null, null, 0, fileData, null, 0, CallType.CALL_CONNECT);
            if(results != null)
            {
                FieldCollector fieldCollector = new FieldCollector(null);
                for(ScriptRecord table : results)
                {
                    String catalogName = table.getAttribute("BaseCatalogName");
                    List fields = fieldCollector.collect(table);
                    CatalogInfo catalog = new CatalogInfo(catalogName, fields);
                    
                    catalogs.add(catalog);                    
                }
            }
        
            return catalogs.toArray(new CatalogInfo[catalogs.size()]);
        }
        else
        {
            throw Errors.create(Protocol.RSB, "Invalid object name '{0}'.", new Object[]{"sys_catalogs.rsd"});
        }
    }

    @Override
    public SchemaInfo[] getSchemas(String catalog) throws Exception
    {
        List<SchemaInfo> schemas = new ArrayList<SchemaInfo>();
        
        if(delegate != null)
        {
            SchemaInfo[] results = delegate.getSchemas(catalog);
            if(results != null)
            {
                for(SchemaInfo schema : results)
                {
                    schemas.add(schema);
                }
            }
        }

        String fileData = readTableDefinition("sys_schemas");

        if(ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Hashtable opts = new Hashtable();
            if(catalog != null)
            {
                opts.put("CatalogName", catalog);
            }
            List<ScriptRecord> results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_CONNECT);
            if(results != null)
            {

                for(ScriptRecord table : results)
                {
                    List fields = getNonNullProperties(table);
                    SchemaInfo schema = new SchemaInfo(table.getAttribute("BaseCatalogName"), table.getAttribute("BaseSchemaName"), fields);
                    
                    schemas.add(schema);                    
                }
            }
        
            return schemas.toArray(new SchemaInfo[schemas.size()]);
        }
        else
        {
            throw Errors.create(Protocol.RSB, "Invalid object name '{0}'.", new Object[]{"sys_schemas.rsd"});
        }


    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String tableName, String[] tableTypes) throws Exception
    {
        TableInfo[] tables = ConfigUtil.isEqual(settings.getProperty("MetadataSources"), "User") ? null : fetchTables(catalog, schema, tableName, tableTypes);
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
    public ColumnInfo[] getColumns(String catalog, String schema, String tableName, String columnName) throws Exception
    {

        ColumnInfo[] columns = ConfigUtil.isEqual(settings.getProperty("MetadataSources"), "User") ? null : fetchTableColumns(catalog, schema, tableName);

        if(null == columns && delegate != null)
        {
            columns = delegate.getColumns(catalog, schema, tableName, columnName);
        }
        
        
        if(!generatingSchema)
        {
            boolean revertStash = false;
            try
            {
                generatingSchema = true;
                String genSchema = settings.getProperty("GenerateSchemaFiles");
                boolean genFromData = settings.getBooleanProperty("_ignore_generateschemafiles", false);            
                if (ConfigUtil.matchesIgnoreCase("OnUse", genSchema) && !genFromData)
                {
                    if(getSchemaFile().getActive() != null)
                    {
                        getSchemaFile().suspend();
                        revertStash = true;
                    }
                    String lastTable = null;
                    String lastSchema = null;
                    String lastCatalog = null;
                    for(ColumnInfo col : columns)
                    {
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
                if(revertStash)
                {
                    getSchemaFile().resume();
                }
                generatingSchema = false;
            }
        }


        if(columns != null)
        {
            return columns;
        }
        else
        {
            return new ColumnInfo[] {};
        }
    }

    @Override
    public TablePrivilege[] getTablePrivileges(String catalog, String schema, String tableName) throws Exception
    {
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

        String fileData = ConfigUtil.isEqual(this.settings.getProperty("MetadataSources"), "User") ? null : readTableDefinition("sys_indexes");
            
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
            if(table != null)
            {
                opts.put("TableName", table);
            }
            List<ScriptRecord> results;
            
            try
            {
                results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_TABLE_META);
            }
            catch(HttpException e)
            {
                if (this.settings.isFeatureEnabled(ProviderFeature.CaseSensitive, false) && 
                    ConfigUtil.isEqual("404", Errors.getErrorCode((RequestBuilder)null, (Throwable)e)))
                {
                    throw Errors.wrap(e, new RequestBuilder.Builder()
                        .protocol(Protocol.RSB)
                        .message(e.getMessage() + "\r\n" + Messages.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", ProviderInfo.PROVIDER_NAME))
                        .property("exception.code", "404")
                        .build());
                }
                throw e;
            }
            boolean supportSchema = this.settings.supports(ProviderFeature.SupportsMultipleSchemas);
            boolean supportCatalog = this.settings.supports(ProviderFeature.SupportsMultipleCatalogs);
            Hashtable indexNames = new Hashtable();
            int pos = 0;
            for (ScriptRecord indx : results)
            {
                String finalCatalog = this.settings.getCatalog();
                String finalSchema = this.settings.getSchema();
                if (supportSchema || supportCatalog)
                {
                    if (indx.getAttribute("BaseCatalogName") != null)
                    {
                        finalCatalog = indx.getAttribute("BaseCatalogName");
                    }

                    if (supportSchema)
                    {
                        if(indx.getAttribute("BaseSchemaName") != null)
                        {
                            finalSchema = indx.getAttribute("BaseSchemaName");
                        }
                    }
                }
                if (indx.getAttribute("TableName") != null)
                {
                    table = indx.getAttribute("TableName");
                }

                String columnName = indx.getAttribute("ColumnName");
                String indexName = indx.getAttribute("IndexName");
                int indexType = ConfigUtil.toInt(indx.getAttribute("IndexType"), 3);
                boolean isOwn = ConfigUtil.toBoolean(indx.getAttribute("IsKey"), false);
                boolean isUnique = isOwn ? true : ConfigUtil.toBoolean(indx.getAttribute("IsUnique"), false);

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
                if(indexNames.containsKey(indexName))
                {
                    ordinal = (((Integer)(indexNames.get(indexName))).intValue() + 1);
                }
                String idxSort = indx.getAttribute("IndexSortOrder");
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
            throw TransportExceptions.toException(new RequestBuilder(Protocol.RSB, 0, "Get_indexes is not supported."));
        }
    }


    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception 
    {
        List<ProcedureInfo> procedures = new ArrayList<ProcedureInfo>();

        String fileData = ConfigUtil.isEqual(this.settings.getProperty("MetadataSources"), "User") ? null : readTableDefinition("sys_sps");
            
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
            if(procedure != null)
            {
                opts.put("ProcedureName", procedure);
            }
            List<ScriptRecord> results;
            
            try
            {
                results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_TABLE_META);
            }
            catch(HttpException e)
            {
                if (this.settings.isFeatureEnabled(ProviderFeature.CaseSensitive, false) && 
                    ConfigUtil.isEqual("404", Errors.getErrorCode((RequestBuilder)null, (Throwable)e)))
                {
                    throw Errors.wrap(e, new RequestBuilder.Builder()
                        .protocol(Protocol.RSB)
                        .message(e.getMessage() + "\r\n" + Messages.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", ProviderInfo.PROVIDER_NAME))
                        .property("exception.code", "404")
                        .build());
                }
                throw e;
            }
        
            FieldCollector c = new FieldCollector(null);
            for(ScriptRecord f : results)
            {
                String cat = f.getAttribute("BaseCatalogName");
                String sch = f.getAttribute("BaseSchemaName");
                String proc = f.getAttribute("ProcedureName");
                String type = f.getAttribute("ProcedureType");
                if (ConfigUtil.isNullOrEmpty(type)) {
                    type = "PROCEDURE";
                }
                String desc = f.getAttribute("Description");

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
                            , desc
                            , fl)
                    );
                }
            }
        }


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
    public ProcedureParameter[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception 
    {
        String fileData = ConfigUtil.isEqual(this.settings.getProperty("MetadataSources"), "User") ? null : readTableDefinition("sys_spparams");
        
        if(ConfigUtil.isNullOrEmpty(fileData) == false)
        {
            Hashtable opts = new Hashtable();
            RecordFactory.create().setAttribute("description", "Stored procedure listing from sys script.");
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
            List<ScriptRecord> results;
        
            try
            {
                results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_TABLE_META);
            }
            catch(HttpException e)
            {
                if (this.settings.isFeatureEnabled(ProviderFeature.CaseSensitive, false) && 
                    ConfigUtil.isEqual("404", Errors.getErrorCode((RequestBuilder)null, (Throwable)e)))
                {
                    throw Errors.wrap(e, new RequestBuilder.Builder()
                        .protocol(Protocol.RSB)
                        .message(e.getMessage() + "\r\n" + Messages.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", ProviderInfo.PROVIDER_NAME))
                        .property("exception.code", "404")
                        .build());
                }
                throw e;
            }
            int pos = 0;
            List<ProcedureParameter> columns = new ArrayList<ProcedureParameter>();
            
            FieldCollector c = new FieldCollector(null);
            for(ScriptRecord f : results)
            {
                String cat = f.getAttribute("BaseCatalogName");
                String sch = f.getAttribute("BaseSchemaName");

                String proc = f.getAttribute("ProcedureName");
                
                if(ConfigUtil.isNullOrEmpty(proc) == false)
                {
                    String name = f.getAttribute("ParameterName");
                    String type = f.getAttribute("Direction");
                    String dataType = f.getAttribute("DataTypeName");
                    String size = f.getAttribute("ColumnSize");
                    if(ConfigUtil.isNullOrEmpty(size)){
                        size = "2000";
                    }
                    String scale = f.getAttribute("NumericScale");                                        
                    String desc = f.getAttribute("Description");

                    boolean isNullable = ConfigUtil.toBoolean(f.getAttribute("IsNullable"), true);
                    boolean isRequired = ConfigUtil.toBoolean(f.getAttribute("IsRequired"), false);
                    boolean isSensitive = ConfigUtil.toBoolean(f.getAttribute("IsSensitive"), false);

                    
                    List fl = c.collect(f);
                    columns.add(MetadataUtil.createParameter(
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
                return delegate.getProcedureColumns(catalog, schema, procedure);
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

        String fileData = ConfigUtil.isEqual(this.settings.getProperty("MetadataSources"), "User") ? null : readTableDefinition("sys_functions");
            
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
            List<ScriptRecord> results;
            
            try
            {
                results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_TABLE_META);
            }
            catch(HttpException e)
            {
                if (this.settings.isFeatureEnabled(ProviderFeature.CaseSensitive, false) && 
                    ConfigUtil.isEqual("404", Errors.getErrorCode((RequestBuilder)null, (Throwable)e)))
                {
                    throw Errors.wrap(e, new RequestBuilder.Builder()
                        .protocol(Protocol.RSB)
                        .message(e.getMessage() + "\r\n" + Messages.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", ProviderInfo.PROVIDER_NAME))
                        .property("exception.code", "404")
                        .build());
                }
                throw e;
            }
        
            FieldCollector c = new FieldCollector(null);
            for(ScriptRecord f : results)
            {
                String cat = f.getAttribute("BaseCatalogName");
                String sch = f.getAttribute("BaseSchemaName");
                String proc = f.getAttribute("FunctionName");
                String desc = f.getAttribute("Description");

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
        String fileData = ConfigUtil.isEqual(this.settings.getProperty("MetadataSources"), "User") ? null : readTableDefinition("sys_functionparameters");
        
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

            List<ScriptRecord> results;
        
            try
            {
                results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_TABLE_META);
            }
            catch(HttpException e)
            {
                if (this.settings.isFeatureEnabled(ProviderFeature.CaseSensitive, false) && 
                    ConfigUtil.isEqual("404", Errors.getErrorCode((RequestBuilder)null, (Throwable)e)))
                {
                    throw Errors.wrap(e, new RequestBuilder.Builder()
                        .protocol(Protocol.RSB)
                        .message(e.getMessage() + "\r\n" + Messages.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", ProviderInfo.PROVIDER_NAME))
                        .property("exception.code", "404")
                        .build());
                }
                throw e;
            }
            int pos = 0;
            List<ProcedureParameter> columns = new ArrayList<ProcedureParameter>();
            
            FieldCollector c = new FieldCollector(null);
            for(ScriptRecord f : results)
            {
                String cat = f.getAttribute("BaseCatalogName");
                String sch = f.getAttribute("BaseSchemaName");

                String proc = f.getAttribute("FunctionName");
                
                if(ConfigUtil.isNullOrEmpty(proc) == false)
                {
                    String name = f.getAttribute("ParameterName");
                    String type = f.getAttribute("Direction");
                    String dataType = f.getAttribute("DataTypeName");
                    String size = f.getAttribute("ColumnSize");
                    if(ConfigUtil.isNullOrEmpty(size)){
                        size = "2000";
                    }
                    String scale = f.getAttribute("NumericScale");                                        
                    String desc = f.getAttribute("Description");

                    boolean isNullable = ConfigUtil.toBoolean(f.getAttribute("IsNullable"), true);
                    boolean isRequired = ConfigUtil.toBoolean(f.getAttribute("IsRequired"), false);
                    boolean isSensitive = ConfigUtil.toBoolean(f.getAttribute("IsSensitive"), false);                 
                    List fl = c.collect(f);
                    columns.add(MetadataUtil.createParameter(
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
        if (!ExecuteFlags.isSchemaOnly(flags) && !settings.isParameterBindingDisabled())
        {
            HttpUtil.bindParameters(sql, parameters, settings.getParameterMode());
        }
        ResultSetSource result;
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
            String table = resolveTableName(query, queryType);
            if (Identifiers.isQuoted(table))
            {
                table = MetadataUtil.unquote(table);
            }
            String script;
            if (queryType == 1 && !sql.isProcedureCall().booleanValue())
            {
                script = ConfigUtil.combinePath(settings.getLocation(), "sys_data.rsd");
            }
            else
            {
                script = ConfigUtil.combinePath(settings.getLocation(), "sys_call.rsd");
            }
            Hashtable opts;
            if (HttpUtil.isNativeQuery(settings, query))
            {
                opts = new Hashtable();
            }
            else if (query.getType() != 4 && !sql.isProcedureCall())
            {
                if (getPageHelper().find(script) == null)
                {
                    throw Errors.create(Protocol.RSB, "<{0}> is not a valid table.", new Object[]{table});
                }
                if (settings.isFeatureEnabled(ProviderFeature.RequiresInputArgs, false))
                {
                    opts = new InputArgumentBuilder(settings).build(query, parameters);
                }
                else
                {
                    opts = new Hashtable();
                }
                if (this.supportedMethods == -1)
                {
                    PageHelper pageHelper = getPageHelper();
                    ScriptDefinition definition = pageHelper.load(pageHelper.find(script));
                    if (definition != null && definition.getHeader().getInfo() != null)
                    {
                        ScriptRecord info = RecordFactory.create();
                        info.setAttribute("rsb:methods", definition.getHeader().getInfo().methods);
                        this.supportedMethods = parseMethods(info.getAttribute("rsb:methods"));
                        checkMethods(query.getStatement(), this.supportedMethods);
                    }
                }
                else
                {
                    checkMethods(query.getStatement(), this.supportedMethods);
                }
            }
            else
            {
                ProcedureOptions procedureOptions = null;
                if (statement instanceof QueryStatement)
                {
                    StatementExecutor executor = ((QueryStatement) statement).getExecutor();
                    if (executor != null && executor instanceof ScriptStatementExecutor)
                    {
                        procedureOptions = ((ScriptStatementExecutor) executor).getProcedureOptions();
                    }
                }
                if (settings.getBooleanProperty("ValidateStoredProcedureParameters", true) && findOperation(script, 7) == null)
                {
                    throw Errors.create(Protocol.RSB, "<{0}> is not a valid stored procedure.", new Object[]{table});
                }
                opts = buildProcedureArguments(query, parameters, procedureOptions);
            }
            if (opts != null)
            {
                opts.put("Table", table);
            }
            result = super.executeScript(statement, query, parameters, flags, script, opts);
        }
        if (result == null && delegate != null)
        {
            result = delegate.execute(statement, parameters, flags);
        }
        return result;
    }

    @Override
    public void testConnection() throws Exception
    {
        if (delegate != null)
        {
            delegate.testConnection();
        }
        Class testClass = (Class) this.settings.getFeatureValue(ProviderFeature.TestConnectionOp);
        TestOperation test = testClass == null ? null : (TestOperation) ConfigUtil.createInstance(testClass);
        if (test != null)
        {
            getPageHelper().createRunner((ScriptContext) null, (ScriptOutput) null).run(test);
        }
        else
        {
            String fileData = readTableDefinition("sys_connect");
            if (ConfigUtil.isNullOrEmpty(fileData))
            {
                throw Errors.fromDetails(new RequestBuilder.Builder()
                    .protocol(Protocol.RSB)
                    .localizedMessage(Messages.DEFAULT, "This provider does not support testing connections.")
                    .property("exception.code", "600")
                    .build());
            }
            executeWithOptions(null, null, null, 0, fileData, null, 0, CallType.CALL_CONNECT);
        }
    }

    @Override
    public void connect() throws Exception
    {
        if (delegate != null)
        {
            delegate.connect();
        }
        if (settings.supports(ProviderFeature.UseConnectionPooling))
        {
            String scriptName = "sys_connect.rsd";
            if (ConfigUtil.pathExists(ConfigUtil.combinePath(settings.getLocation(), scriptName)) || getResourceLoader().contains(scriptName))
            {
                executeWithOptions(null, null, null, 0, ConfigUtil.combinePath(settings.getLocation(), scriptName), null, 0, CallType.CALL_CONNECT);
            }
        }
        if (!generatingSchema)
        {
            boolean revertStash = false;
            try
            {
                generatingSchema = true;
                String genSchema = settings.getProperty("GenerateSchemaFiles");
                boolean genFromData = settings.getBooleanProperty("_ignore_generateschemafiles", false);
                if (ConfigUtil.matchesIgnoreCase("OnStart", genSchema) && !genFromData)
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
        if (delegate != null)
        {
            delegate.disconnect();
        }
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
            settings.log(0, LogType.ERROR, ExceptionUtil.getMessage(e));
        }
    }

    @Override
    protected ResultSetSource executeScript(StatementContext statement, ParsedQuery query, QueryParameters parameters, int flags, String script, Hashtable options) throws Exception
    {
        return super.executeScript(statement, query, parameters, flags, script, options);
    }

    public ColumnInfo[] buildColumns(String tableName, List<ScriptRecord> records, boolean includeHidden) throws HttpException
    {
        List<ColumnInfo> visibleColumns = new ArrayList<ColumnInfo>();
        List<ColumnInfo> hiddenColumns = new ArrayList<ColumnInfo>();
        int ordinal = 0;
        boolean supportSchema = this.settings.supports(ProviderFeature.SupportsMultipleSchemas);
        boolean supportCatalog = this.settings.supports(ProviderFeature.SupportsMultipleCatalogs);
        boolean normalize = this.settings.getBooleanProperty("Normalizeschema", false);
        String catalog = this.settings.getCatalog();
        String schema = this.settings.getSchema();
        boolean upperCase = this.settings.useUpperCaseIdentifiers();
        ensureColumnNames();
        FieldCollector fieldCollector = new FieldCollector(columnNames);
        TypeMapper typeMapper = this.settings.getTypeMapper();
        for (int index = 0; index < records.size(); index++)
        {
            ScriptRecord record = records.get(index);
            // release the record once it has been read
            records.set(index, null);
            String dataTypeName = record.getAttribute("DataTypeName");
            String nativeType = ConfigUtil.isNullOrEmpty(dataTypeName) ? record.getAttribute("SystemDataType") : dataTypeName;
            String references = record.getAttribute("References");
            boolean hasReferences = !ConfigUtil.isNullOrEmpty(references);
            boolean isKey = ConfigUtil.toBoolean(record.getAttribute("IsKey"), false);
            boolean isReadOnly = ConfigUtil.toBoolean(record.getAttribute("IsReadOnly"), false);
            boolean isDbGenerated = ConfigUtil.toBoolean(record.getAttribute("IsDBGenerated"), false);
            boolean isAutoIncrement = ConfigUtil.toBoolean(record.getAttribute("IsAutoIncrement"), false);
            String scale = record.getAttribute("NumericScale");
            if (scale == null)
            {
                scale = record.getAttribute("NumericScale");
            }
            if (scale == null)
            {
                scale = record.getAttribute("decimal_digits");
            }
            if (scale == null)
            {
                scale = record.getAttribute("scale");
            }
            String precision = record.getAttribute("NumericPrecision");
            if (precision == null)
            {
                precision = record.getAttribute("precision");
            }
            String rsbType = mapDataType(nativeType);
            String sizeText = record.getAttribute("ColumnSize");
            int size = ConfigUtil.isEqual("longvarchar", nativeType) ? this.longVarcharSize : sizeText == null ? -1 : ConfigUtil.toInt(sizeText, -1);
            int columnPrecision;
            int columnScale;
            int columnSize;
            int sqlType;
            if (rsbType == null)
            {
                int nativeSqlType = MetadataUtil.getSqlType(nativeType);
                TypeInfo typeInfo;
                try
                {
                    typeInfo = typeMapper.resolve(nativeSqlType, Integer.valueOf(size), precision, scale, isKey || hasReferences);
                }
                catch (Exception e)
                {
                    throw Errors.fromException(e, Protocol.RSB);
                }
                columnPrecision = 0;
                columnScale = 0;
                rsbType = "string";
                columnSize = typeMapper.getColumnSize(nativeSqlType, typeInfo.columnSize, typeInfo.scale, rsbType, isKey || hasReferences);
                sqlType = 12;
            }
            else
            {
                sqlType = MetadataUtil.getSqlType(rsbType);
                TypeInfo typeInfo;
                try
                {
                    typeInfo = typeMapper.resolve(sqlType, Integer.valueOf(size), precision, scale, isKey || hasReferences);
                }
                catch (Exception e)
                {
                    throw Errors.fromException(e, Protocol.RSB);
                }
                columnSize = typeInfo.columnSize;
                columnPrecision = typeInfo.precision;
                columnScale = typeInfo.scale;
            }
            String nullableText = record.getAttribute("IsNullable");
            if (nullableText == null)
            {
                nullableText = record.getAttribute("is_nullable");
            }
            boolean isNullable = ConfigUtil.toBoolean(nullableText, !isKey);
            boolean isOwnedByDb = ConfigUtil.toBoolean(record.getAttribute("IsOwnedByDB"), isKey && isReadOnly);
            boolean isHidden = ConfigUtil.toBoolean(record.getAttribute("IsHidden"), false);
            if (!isHidden && normalize)
            {
                String normalized = record.getAttribute("Normalized");
                if (!ConfigUtil.isNullOrEmpty(normalized) && !ConfigUtil.toBoolean(normalized, true))
                {
                    isHidden = true;
                }
            }
            if (includeHidden || !isHidden)
            {
                if (supportSchema || supportCatalog)
                {
                    if (record.getAttribute("BaseCatalogName") != null)
                    {
                        catalog = record.getAttribute("BaseCatalogName");
                    }
                    if (supportSchema && record.getAttribute("BaseSchemaName") != null)
                    {
                        schema = record.getAttribute("BaseSchemaName");
                    }
                }
                String table = record.getAttribute("TableName");
                if (table == null)
                {
                    table = tableName;
                }
                String column = record.getAttribute("ColumnName");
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
                if (isHidden)
                {
                    columnOrdinal = 0;
                }
                else
                {
                    columnOrdinal = ordinal;
                    ordinal++;
                }
                int typeCode = MetadataUtil.getTypeCode(rsbType);
                String description = record.getAttribute("Description");
                List properties = fieldCollector.collect(record);
                if (isHidden)
                {
                    hiddenColumns.add(new ColumnInfo(0, catalog, schema, table, column, sqlType, typeCode, columnSize, columnPrecision, columnScale, isDbGenerated, isOwnedByDb, isHidden, isNullable, isReadOnly, isKey, isAutoIncrement, description, references,
                            properties));
                }
                else
                {
                    visibleColumns.add(new ColumnInfo(columnOrdinal, catalog, schema, table, column, sqlType, typeCode, columnSize, columnPrecision, columnScale, isDbGenerated, isOwnedByDb, isHidden, isNullable, isReadOnly, isKey, isAutoIncrement, description, references,
                            properties));
                }
            }
        }
        // hidden columns are numbered after all visible ones
        for (ColumnInfo column : hiddenColumns)
        {
            visibleColumns.add(ColumnInfo.copyWithOrdinal(column, ordinal++, column.getCatalogName(), column.getSchemaName(), column.getTableName(), column.getColumnName(), column.getDataType(), column.getTypeCode(), column.getColumnSize(), column.getPrecision(),
                    column.getScale(), column.isDbGenerated(), column.isOwnedByDb(), column.isHidden(), column.isNullable(), column.isReadOnly(), column.isKey(), column.isAutoIncrement(), column.getDescription(), column.getReferences(),
                    column.getProperties(), column.getExtendedAttributes()));
        }
        return visibleColumns.toArray(new ColumnInfo[visibleColumns.size()]);
    }

    private ColumnInfo[] fetchTableColumns(String catalog, String schema, String tableName) throws Exception
    {
        List<ScriptRecord> results = new ArrayList<ScriptRecord>();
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
            if (results.size() == 0 && !settings.skipsColumnMetadata())
            {
                try
                {
                    results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_TABLE_META);
                }
                catch(HttpException e)
                {
                    if (settings.isFeatureEnabled(ProviderFeature.CaseSensitive, false) && 
                        ConfigUtil.isEqual("404", Errors.getErrorCode((RequestBuilder)null, (Throwable)e)))
                    {
                        throw Errors.wrap(e, new RequestBuilder.Builder()
                            .protocol(Protocol.RSB)
                            .message(e.getMessage() + "\r\n" + Messages.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", ProviderInfo.PROVIDER_NAME))
                            .property("exception.code", "404")
                            .build());
                    }
                    throw e;
                }
            }
            return buildColumns(tableName, results, true);
        }
        return null;
    }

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
                opts.put("TableType", Arrays.asList(tableTypes));
            }
            List<ScriptRecord> results = null;
            List<TableInfo> tables = new ArrayList<TableInfo>();
            if (results == null || results.size() < 1)
            {
                try
                {
                    results = executeWithOptions(null, null, null, 0, fileData, opts, 0, CallType.CALL_TABLE_META);
                }
                catch(HttpException e)
                {
                    if (this.settings.isFeatureEnabled(ProviderFeature.CaseSensitive, false) && 
                        ConfigUtil.isEqual("404", Errors.getErrorCode((RequestBuilder)null, (Throwable)e)))
                    {
                        throw Errors.wrap(e, new RequestBuilder.Builder()
                            .protocol(Protocol.RSB)
                            .message(e.getMessage() + "\r\n" + Messages.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", ProviderInfo.PROVIDER_NAME))
                            .property("exception.code", "404")
                            .build());
                    }
                    throw e;
                }
            }
            Hashtable skipGetDeleted = new Hashtable();
            String[] skippedTables = this.settings.getFeatureValues(ProviderFeature.ReplicationSkipGetDeleted);
            for (String skipped : skippedTables)
            {
                skipGetDeleted.put(skipped.toLowerCase(), true);
            }
            FieldCollector fieldCollector = new FieldCollector(null);
            for (ScriptRecord record : results)
            {
                String type = record.getAttribute("TableType");
                if (tableTypes != null && (ConfigUtil.isNullOrEmpty(type) || !ConfigUtil.containsValue(tableTypes, type)))
                {
                    continue;
                }
                String cat = record.getAttribute("BaseCatalogName");
                String sch = record.getAttribute("BaseSchemaName");
                String name = record.getAttribute("TableName");
                String desc = record.getAttribute("Description");
                boolean isHidden = ConfigUtil.toBoolean(record.getAttribute("IsHidden"), false);
                boolean catalogmatch = (catalog == null || cat == null || catalog.equalsIgnoreCase(cat));
                boolean schemaatch = (schema == null || sch == null || schema.equalsIgnoreCase(sch));
                if (catalogmatch && schemaatch)
                {
                    boolean supportGetDeleted = ConfigUtil.toBoolean(record.getAttribute("SupportGetDeleted"), true);
                    if (supportGetDeleted && skipGetDeleted.containsKey(ConfigUtil.toLowerCase(name)))
                    {
                        supportGetDeleted = false;
                    }
                    record.setAttribute("SupportGetDeleted", supportGetDeleted ? "true" : "false");
                    List properties = fieldCollector.collect(record);
                    tables.add(new TableInfo(getCatalogOrDefault(cat), getSchemaOrDefault(sch), name, type, null, desc, isHidden, properties));
                }
            }
            return tables.toArray(new TableInfo[tables.size()]);
        }
        return null;
    }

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
        addColumnDefinitions(opts, create.getColumns(), false);
        boolean unchecked = false;
        if (settings.allowsUncheckedDdl("create"))
        {
            unchecked = true;
        }
        if (!unchecked)
        {
            String methods = ((ScriptRecord) readScriptInfo(fileData, true).get(0)).getAttribute("info:methods");
            if (methods == null || !methods.toLowerCase().contains("post"))
            {
                throw Errors.create(Protocol.RSB, "The query cannot be executed: [CREATE TABLE] is not supported.");
            }
            if (settings.getColumnList(null, null, create.getTableName()).getCount() > 0)
            {
                if (create.ifNotExists())
                {
                    return new ResultBuilder(settings, null).withRows(new ColumnInfo[0], new Vector<Vector>()).build();
                }
                throw Errors.create(Protocol.RSB, "The table [{0}] already exists.", new Object[]{create.getTableName()});
            }
        }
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
            String methods = ((ScriptRecord) readScriptInfo(fileData, true).get(0)).getAttribute("info:methods");
            if (methods == null || !methods.toLowerCase().contains("delete"))
            {
                throw Errors.create(Protocol.RSB, "The query cannot be executed: [DROP TABLE] is not supported.");
            }
            TableReference reference = drop.getTable();
            if (settings.getColumnList(reference.getCatalogName(), reference.getSchemaName(), reference.getTableName()).getCount() <= 0)
            {
                if (drop.ifExists())
                {
                    return new ResultBuilder(settings, null).withUpdateCount(-1).build();
                }
                throw Errors.create(Protocol.RSB, "The table [{0}] does not exist.", new Object[]{drop.getTableName()});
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

    private ResultSetSource executeAlterTable(ParsedQuery query) throws Exception
    {
        SqlStatement sql = query.getStatement();
        String scriptName = "sys_tables.rsd";
        String scriptPath = ConfigUtil.combinePath(settings.getLocation(), scriptName);
        if (!ConfigUtil.fileExists(new File(scriptPath)) && !getResourceLoader().contains(scriptName))
        {
            return null;
        }
        AlterTableStatement alter = sql.getAlterTable();
        Hashtable opts = new Hashtable();
        opts.put("table", alter.getTableName());
        opts.put("query", sql.getText());
        AlterAction action = alter.getAction();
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
        addColumnDefinitions(opts, action.getColumns(), action.getType() == AlterType.DROP_COLUMN);
        boolean unchecked = false;
        if (settings.allowsUncheckedDdl("alter"))
        {
            unchecked = true;
        }
        if (!unchecked)
        {
            String methods = ((ScriptRecord) readScriptInfo(scriptName, true).get(0)).getAttribute("info:methods");
            if (methods == null || !methods.toLowerCase().contains("merge"))
            {
                throw Errors.create(Protocol.RSB, "The query cannot be executed: [ALTER TABLE] is not supported.");
            }
            TableReference reference = alter.getTable();
            if (settings.getColumnList(reference.getCatalogName(), reference.getSchemaName(), reference.getTableName()).getCount() <= 0)
            {
                if (alter.ifExists())
                {
                    return new ResultBuilder(settings, null).withRows(new ColumnInfo[0], new Vector<Vector>()).build();
                }
                throw Errors.create(Protocol.RSB, "The table [{0}] does not exist.", new Object[]{alter.getTableName()});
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

    private static List<String> getNonNullProperties(ScriptRecord record) throws HttpException
    {
        String[] names = record.getAttributeNames();
        List properties = new ArrayList();
        for (String name : names)
        {
            if (record.getAttributeValue(name, 0) != null)
            {
                properties.add(name);
                properties.add(record.getAttributeValue(name, 0));
            }
        }
        return properties;
    }

    private static void ensureColumnNames()
    {
        if (columnNames == null)
        {
            columnNames = new String[] { "IsKey", "IsReadOnly", "IsDBGenerated", "IsAutoIncrement", "NumericScale", "ColumnSize",
                    "IsNullable", "TableName", "IsOwnedByDB", "IsHidden", "ColumnName", "BaseCatalogName",
                    "BaseSchemaName", "Description", "References", "DataTypeName", "decimal_digits", "scale" };
        }
    }

    private void generateSchemaFile(String catalog, String schema, String table) throws HttpException
    {
        settings.trace(2048, "CREATE SCHEMA");
        String operation = "CreateSchema";
        String fileName = table + "." + "rsd";
        try
        {
            if (MetadataUtil.getSchemaSource(settings.getLocation(), getResourceLoader(), table) == SchemaSource.FROM_SCRIPTINFO)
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
        if (!ConfigUtil.pathExists(location))
        {
            ConfigUtil.createDirectory(location);
        }
        opts.put("TableName", table);
        opts.put(fileNameKey, ConfigUtil.combinePath(location, fileName));
        if (settings.supports(ProviderFeature.SupportsMultipleSchemas))
        {
            if (ConfigUtil.isNullOrEmpty(schema))
            {
                schema = settings.getProperty("schema");
            }
            if (!ConfigUtil.isNullOrEmpty(schema))
            {
                opts.put("SchemaName", schema);
            }
        }
        if (settings.supports(ProviderFeature.SupportsMultipleCatalogs))
        {
            if (ConfigUtil.isNullOrEmpty(catalog))
            {
                catalog = settings.getProperty("catalog");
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
            settings.log(0, LogType.ERROR, ConfigUtil.getErrorMessage(e));
        }
    }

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
            settings.getLogger().log(0, LogType.EXCEPTION, e);
        }
        try
        {
            views = settings.getViewList(catalog, schema, null, false);
        }
        catch (Exception e)
        {
            settings.getLogger().log(0, LogType.EXCEPTION, e);
        }
        for (int index = 0; index < tables.size(); index++)
        {
            TableInfo table = tables.get(index);
            if (ConfigUtil.matchesIgnoreCase("TABLE", table.getTableType()))
            {
                generateSchemaFile(table.getCatalogName(), table.getSchemaName(), table.getTableName());
            }
        }
        for (int index = 0; index < views.size(); index++)
        {
            TableInfo view = views.get(index);
            if (ConfigUtil.matchesIgnoreCase("VIEW", view.getTableType()))
            {
                generateSchemaFile(view.getCatalogName(), view.getSchemaName(), view.getTableName());
            }
        }
    }
}
