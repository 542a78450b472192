package ValtaZa;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class BaseQueryExecutor implements QueryProcessor, ChainedProvider {
    // Types listed in the "ignoretypes" connection property
    private ArrayList<String>   ignoredTypes    = null;
    // used to resolve schema info
    private ViewCatalog                   schema         = null;

    private RsbEngine             pageHelper     = null;

    protected ChainedProvider                   delegate;
    protected Connection                 connection;
    protected Context                      settings;
    protected int              defaultLongVarcharSize;

    public static NamedLock generateSchemaFiles = new NamedLock(1, "GenerateSchemaFiles");
    NamedLock                               schemaFile;

    protected BaseQueryExecutor(Connection connection, ChainedProvider delegate) {
        this.connection = connection;
        this.settings = connection.getContext();

        this.defaultLongVarcharSize = connection.getIntProperty("defaultlongvarcharcolumnsize", Integer.MAX_VALUE);

        this.delegate = delegate;
    }   
    
    public void setSettings(Config config) {
        this.settings = (Context) config;
    }

    @Override
    public ChainedProvider getDelegate() {
        return this.delegate;
    }

    @Override
    public Cursor createCursor(QueryInfo queryInfo) throws Exception 
    {
        Cursor cursor = null;
        if (this.delegate != null) {
            cursor =  this.delegate.createCursor(queryInfo);
        }
        if (cursor == null) {
            cursor = new DefaultCursor(settings, queryInfo); 
        }

        return cursor;
    }

    @Override
    public ResultInfo prepareResult(Cursor cursor) throws Exception {
        ResultInfo result = null;
        if (this.delegate != null) {
            result =  this.delegate.prepareResult(cursor);
        }

        return result;
    }

    @Override
    public void handleResponse(Object rs) throws Exception {
        if (rs instanceof PagedResult) {
            PagedResult pagedResult = (PagedResult) rs;

            Page page = pagedResult.getNextPage();

            if (page != null) {
                ProfileSettings resResult = SettingsFactory.create();
                resResult.set("NextPageToken", page.getToken());
                ((ResultHandle) pagedResult.getResultHandle()).setProperties(resResult);
            }
        }
    }

    public List<ProfileSettings> loadRecords(String tableName, boolean sch) throws Exception {
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("@info", "1");

        QueryRequest request = QueryRequest.of(buildFileName(tableName, sch), parameters);

        RsbEngine engine = getPageHelper();

        ResultCollector collector = new ResultCollector();

        Command cmd = engine.resolveFile((String) request.getFileName());
        if (cmd != null) {
            Operation op = engine.execute(request, collector);
            engine.runCommand(op, cmd);
        }

        return collector.getResults();
    }

    public Config getSettings() {
        return this.settings;
    }

    @Override
    public void closeCursor(Cursor cursor) throws Exception
    {
        if (this.delegate != null)
            this.delegate.closeCursor(cursor);
    }

    protected NamedLock getSchemaFile() {
        if (schemaFile == null) {
            if (generateSchemaFiles.getLocation() != null) {
                schemaFile = new NamedLock(1, settings.getProperty("FileLockLocation") +
                        "GenerateSchemaFiles");
            } else {
                schemaFile = generateSchemaFiles;
            }
        }
        return schemaFile;
    }

    // sch selects the .rsd extension instead of .rsb
    protected String buildFileName(String name, boolean sch) {
        if (name.indexOf('.') >= 0)
            return joinPath(this.settings.getLocation(), name);
        else
            return joinPath(this.settings.getLocation(), name) + (sch? ".rsd" : ".rsb");
    }
    
    protected Command resolveName(String fileName, int mode) throws ConfigException {
        RsbEngine engine = getPageHelper();
        Command cmd = engine.resolveFileWithFlags(fileName, mode);
        return cmd;
    }

    protected static String getObjectName(QueryInfo queryInfo, int cmdType) throws Exception {
        SqlStatement ps = queryInfo.getStatement();

        if (cmdType == 4) {
            if (ps.getProcedure() != null) {
                return ps.getProcedure().getName();
            } else {
                if (ps.getFunction()!= null)
                    return ps.getFunction().getName();

                if (queryInfo.getProperties()!= null &&
                        queryInfo.getProperties().containsKey("SpName"))
                {
                    Schema spSchema = (Schema)queryInfo.getProperties().get("SpName");
                    if ( spSchema.getParts().length >= 3 ){
                        return spSchema.getName();
                    }
                }

                return "";
            }
        } else {
            if (ps.getTarget() != null) {
                return ps.getTarget().getName();
            } else
                return "";
        }
    }

    protected String filterIgnoredType(String original) throws ConfigException {
        String result = original;
        if (ignoredTypes == null) {
            ignoredTypes = new ArrayList<String>();
            String ptr = this.settings.getProperty("ignoretypes");
            // specifies a comma-separate string containing such values
            // like int, double, etc.
            if ((ptr != null) && !ptr.equals(""))
            {
                String lower = ptr.toLowerCase();
                try {
                    String[] arr = StringUtil.split(lower, ',');
                    for (int counter = 0; counter < arr.length; counter++) {
                        ignoredTypes.add(arr[counter]);
                    }
                } catch (Exception ex) {
                    throw ErrorUtil.createException(ErrorType.RSB, ex,
                            "Incorrect value for the connection property Ignore Types. It must be a comma-separated string of types. The following value was provided: [{0}].",
                            new Object[]{lower});
                }
            }
        }

        if (ignoredTypes.size() > 0)
        {
            if (ignoredTypes.contains("*") || ignoredTypes.contains(original.toLowerCase())) {
                result = null;
            }
        }
        result = (result == null) ? null : result;
        return result;
    }

    protected ViewCatalog getSchema() throws ConfigException {
        if (this.schema == null) {
            String namespace = null;
            if (this.settings.isEnabled(ConnectionConfig.SupportsMultipleSchemas))
                namespace = "SAPFieldglass";
            else {
                namespace = this.settings.getSchemaName();
                if (StringUtil.isEmpty(namespace))
                    namespace = "SAPFieldglass";
            }
            this.schema = ViewCatalog.forConnector(namespace);
        }

        return this.schema;
    }

    protected Hashtable buildParameters(QueryInfo queryInfo, Parameters queryParameters, ProcedureParameters spParamsNames) 
        throws ConfigException 
    {
        SqlStatement ps = queryInfo.getStatement();            
        Hashtable parameters = new Hashtable();
        if (queryInfo.getCommandType() != 4 && !ps.isSchemaOnly())
             return parameters;           

        Schema spSchema = null;    
        String spName;

        if (ps.getProcedure()!=null || ps.getFunction()!=null){
            spSchema =  ps.getTarget().getQualifiedName();
        }else {             
            Schema response = null;
            spName = ps.getSql();
            try{
                response = SchemaParser.parse(new SqlReader(spName));
            }
            catch(Exception e){
                 spSchema = Schema.named(spName).build();
            }

            if (spSchema == null){
                    spSchema = Schema.qualified(response.getCatalog(), response.getSchemaName(), response.getName()).build();
            }
         }
        
        if (spParamsNames == null) { //no collection of sp parameters is passed, then get info
            try {
                TableInfo[] columns = settings.getProcedureParameters(spSchema.getCatalog(), spSchema.getSchemaName(), spSchema.getName());
                spParamsNames = new ProcedureParameters(columns);
            } catch (Exception ex) {
                settings.getLogger().log(0, PluginLogger.COORDINATOR, ex);
                throw ErrorUtil.createException(ErrorType.RSB, ex, "Getting ProcedureParameters failed. Error:{0}", new Object[] {StringUtil.getMessage(ex)});
            }                
        }

        ValueConverter valueFormatter = this.settings.getValueFormatter();
        ValueConverter valueParser = this.settings.getValueParser();

       
        // parameters come from the parsed statement, otherwise from queryParameters
        if (queryInfo.getStatement().getTarget() != null) {
            if (queryInfo.getStatement().getQueryType() == QueryType.EXEC) {
                ParamList prms = queryInfo.getStatement().getTarget().getArguments();
                for (int i = 0; i < prms.size(); i++) {
                    DbObject pr = (DbObject) prms.get(i);

                    Object val = ((ParamValue) pr.getExpression()).getValue();
                    String name = pr.getName();
                    TableInfo choosenParam = null;
                    if (name != null) {
                        name = StringUtil.trimChar(name, '@');
                        choosenParam = findParameter(spParamsNames, name);
                    } else {
                        choosenParam = spParamsNames.getParameter(i);
                    }

                    putNamedParameter(parameters, name, val, choosenParam, valueFormatter, valueParser);
                }
            } else if (queryInfo.getStatement().getQueryType() == QueryType.CALL) {
                ParamList prms = queryInfo.getStatement().getTarget().getCallArguments();
                for (int i = 0; i < prms.size(); i++) {
                    ParamValue pr = (ParamValue) prms.get(i);
                    Object val = pr.getValue();

                    // named parameters are looked up by name, the others by position
                    String name;
                    TableInfo choosenParam = null;

                    if (pr.isNamed()) {
                        name = pr.getName();

                        if (name != null) {
                            name = StringUtil.trimChar(name, '@');
                        }

                        choosenParam = findParameter(spParamsNames, name);
                    } else {
                        val = pr.getExpression().evaluate((String) null);
                        choosenParam = spParamsNames.getParameter(i);
                    }                    

                    if (choosenParam == null) {
                        if (pr.isNamed())
                            throw ErrorUtil.createException(ErrorType.RSB, "The parameter '{0}' does not exist.", new Object[] {pr.getName()});
                        else
                            throw ErrorUtil.createException(ErrorType.RSB, "The parameter '{0}' does not exist.", Integer.valueOf(i));
                    }

                    putParameter(parameters, val, choosenParam, valueFormatter, valueParser);
                }
            } else
                throw ErrorUtil.createException(ErrorType.RSB, "Retrieving SP args is failed. Query: " + queryInfo.getStatement().getSql());
        } else {
            if (queryParameters != null) {
                java.util.Iterator prms = queryParameters.iterator();
                while (prms.hasNext()) {
                    Parameter prm = (Parameter) prms.next();
                    String name = prm.getName();

                    int hashindx = name.indexOf("#");
                    TableInfo choosenParam = null;
                    if (hashindx > 0) {
                        choosenParam = findParameter(spParamsNames, prm.getName().substring(0, hashindx));
                    } else
                        choosenParam = findParameter(spParamsNames, prm.getName());

                    putNamedParameter(parameters, name, prm.getValue(), choosenParam, valueFormatter, valueParser);
                }
            }
        }

        return parameters;
    }


    protected int parseHttpMethods(String optionsString) throws Exception {
        int methods = 0;


        // comma-separated list, e.g. "GET,POST,DELETE"
        String[] optionArray = StringUtil.split(optionsString, true, ",", true);
        if (null != optionArray) {
            for (String option : optionArray) {
                if (StringUtil.equalsIgnoreCase(option, "get")) {
                    methods |= 1;
                } else if (StringUtil.equalsIgnoreCase(option, "post")) {
                    methods |= 2;
                } else if (StringUtil.equalsIgnoreCase(option, "merge")) {
                    methods |= 4;
                } else if (StringUtil.equalsIgnoreCase(option, "delete")) {
                    methods |= 8;
                } else if (StringUtil.equalsIgnoreCase(option, "getdeleted")) {
                    methods |= 0x10;
                }
            }
        }

        return methods;
    }
    
    protected void checkTableCapability(SqlStatement parsedStatement, int capability) throws Exception {

        TableCapabilityErrorCustomizer errorCustomizer =
                (TableCapabilityErrorCustomizer) settings.getObject(ConnectionConfig.TableCapabilityErrorCustomizer);
        String customError = null == errorCustomizer ? null :
                errorCustomizer.customize(settings, parsedStatement, parsedStatement.getQueryType());


        if ((parsedStatement.getInsert() != null || parsedStatement.getUpsert() != null || parsedStatement.getUpdate() != null ||
                parsedStatement.getDelete() != null) &&
                capability == 1) {

            throw ErrorUtil.createException(ErrorType.RSB, appendMessage("Views cannot be updated.", customError));
        }        
        if (capability == 0) {
            return;
        }

        if (parsedStatement.getInsert() != null) {
            if ((capability & 2) == 0) {
                throw ErrorUtil.createException(ErrorType.RSB, appendMessage("Unable to perform '{0}' operation on '{1}' table.", customError), new Object[] {"INSERT", parsedStatement.getTarget().getName()});
            }
        } else if (parsedStatement.getUpdate() != null ) { // update command
            if ((capability & 4) == 0) {
                throw ErrorUtil.createException(ErrorType.RSB, appendMessage("Unable to perform '{0}' operation on '{1}' table.", customError), new Object[] {"UPDATE", parsedStatement.getTarget().getName()});
            }
        } else if (parsedStatement.getDelete() != null) { // delete command
            if ((capability & 8) == 0) {
                throw ErrorUtil.createException(ErrorType.RSB, appendMessage("Unable to perform '{0}' operation on '{1}' table.", customError), new Object[] {"DELETE", parsedStatement.getTarget().getName()});
            }
        }

        if (null != customError) {
            throw ErrorUtil.createException(ErrorType.RSB, appendMessage("Unable to perform '{0}' operation on '{1}' table.", customError), new Object[] {HttpUtil.getOperationName(parsedStatement.getQueryType()), parsedStatement.getTarget().getName()});
        }
    }

    private String appendMessage(String base, String append) {
        if (StringUtil.isEmpty(append)) {
            return base;
        } else if (append.startsWith(" ")) {
            return base + append;
        } else {
            return base + " " + append;
        }
    }

    protected ResultSetSource executeQuery(Cursor cursor, QueryInfo queryInfo, 
        Parameters queryParameters, int method, String token, Hashtable contextSettings) throws Exception 
    {
        int modifyOperation = 0;

        int cmdType = queryInfo.getCommandType();
        SqlStatement parsedTable = queryInfo.getStatement();

        if (  cmdType != 4 && !parsedTable.isSchemaOnly() ) {
            if (parsedTable.getQueryType()== QueryType.UPDATE ||
                parsedTable.getQueryType()== QueryType.MERGE)
            {
                modifyOperation = 2;
            } else if (parsedTable.getQueryType() == QueryType.INSERT || parsedTable.getQueryType()== QueryType.UPSERT) {
                modifyOperation = 1;
            } else if (parsedTable.getQueryType() == QueryType.DELETE) {
                modifyOperation = 3;
            } else if ( parsedTable.getQueryType() == QueryType.GETDELETED ) {
                modifyOperation = 4;
            }
        }

        Page dr = null;


        try {
            QueryInfo cloned = HttpUtil.prepare(queryInfo, this.settings.getQueryOptions());

            Class slicerClass = (Class) this.settings.getValue(ConnectionConfig.QuerySlicer);
            QuerySlicer slicer = slicerClass == null ? null : (QuerySlicer)slicerClass.newInstance();

            if (slicer == null) {
                dr = createPagedResultSet(cursor, cloned, queryParameters, method, modifyOperation, token, contextSettings);
            } else {
                QueryInfo[] infos = slicer.slice(this.settings, cloned);
                if (infos != null && infos.length > 0) {
                    dr = new SlicedPage(this, cursor, infos, queryParameters, method,
                            modifyOperation, token, contextSettings);
                } else {
                    dr = createPagedResultSet(cursor, cloned, queryParameters, method, modifyOperation, token, contextSettings);
                }
            }

            return  createResultSet(queryInfo, method, dr);
        } catch (Exception ex) {
            if (dr != null) {
                dr.close();
            }
            throw ex;
        }
    }

    protected ResultSetSource createResultSet(QueryInfo query, int method, Page dr) throws Exception {
        SqlStatement parsedTable = query.getStatement();

        boolean resultNeeded = false;
        if (HttpUtil.isDirect(query, this.settings)) {
            DirectResultSource delegate = new DirectResultSource(this.settings, dr, query);
            delegate.load();

            if ( !(dr instanceof EagerPage) ) {
                return delegate;
            }
            resultNeeded = true;
        }

        Schema schema = resolveTable(parsedTable, query.getCommandType());
        if (schema == null)
            schema = Schema.named("DUMMY").build();

        int affectedRows = -1;

        List<ProfileSettings> metas = null;
        LazyCache lazyCache = null;

        if (dr instanceof CachedPage) {
            if (dr.isCached()) {
                lazyCache = ((CachedPage) dr).getLazyCache();
            }
            if (lazyCache == null && dr.getUpdateResult() == null &&
                dr instanceof EagerPage)                
            {
                metas = dr.getMetadata();
            }
        } else {
            metas = dr.getMetadata();
        }

        if (dr.getUpdateResult() != null) {
            metas = new ArrayList<ProfileSettings>();
            if (parsedTable.getTarget() != null &&
               (parsedTable.getUpdate() != null ||
                parsedTable.getInsert() != null ||
                parsedTable.getDelete() != null))
            {
                affectedRows = 0;
            }
        }

        AffectedRowsTracker affectedRowsTracker = createAffectedRowsTracker();
        SimpleResult earlyAffectedRowsResult = tryAffectedRows(query, schema, affectedRowsTracker);
        if (earlyAffectedRowsResult != null) {
            dr.close();
            return earlyAffectedRowsResult;
        }

        List headers = dr.getColumns();
        if (resultNeeded) {             
            List tempMetadata = dr.getMetadata();
            headers = new ArrayList();
            for (int i = 0; i < tempMetadata.size(); i++) {
                if (!StringUtil.isEmpty(((ProfileSettings) tempMetadata.get(i)).get("@isschema"))) {
                    headers.add(tempMetadata.get(i));
                }
            }
        }

        if (metas != null && metas.size()>0) {
            affectedRows = affectedRowsTracker.countFromMetadata(this.settings, query, metas);
        }

        RecordSet tabledef = null;
        RecordReader inputStream = null;
        Hashtable fieldData = null;

        boolean returnsReference = this.settings.getBoolean(ConnectionConfig.FlexibleSchema, false);

        if (headers != null && headers.size() > 0) {
            ColumnMeta[] columns = TableBuilder.buildColumns(this.settings, schema.getName(), headers);

            tabledef = TableBuilder.buildTable(columns, schema, false, parsedTable.getTarget());
            inputStream = new ColumnRecordReader(tabledef.getName(), columns);
        } else {
            if (parsedTable.getSelectTable() != null) {
                fieldData = this.settings.getTableDefinitions(parsedTable.getTarget());
                if (parsedTable.getSelectTable().isDynamic()) {
                    tabledef = StatementResolver.resolve(parsedTable, fieldData, null, this.settings.getResolveOptions()).getSelectTable();
                } else {
                    tabledef = parsedTable.getSelectTable();
                }
            } else {
                if ( parsedTable.getDeleteBy() != null) {
                    returnsReference = true;

                    fieldData = this.settings.getTableDefinitions(parsedTable.getTarget());
                    StringBuilder updatableFieldnamesJoined = new StringBuilder();

                    if (metas.size() > 0) {
                        String fieldNames = ((ProfileSettings) metas.get(0)).get("DELETEBY");
                        if (!StringUtil.isEmpty(fieldNames)) {
                            for (String name : StringUtil.split(fieldNames, true, ',')){
                                if (updatableFieldnamesJoined.length() > 0) {
                                    updatableFieldnamesJoined.append(", ");
                                }
                                updatableFieldnamesJoined.append("[").append(name).append("]");
                            }
                        }    
                    }                    

                    String tn = schema.getName();
                    if (updatableFieldnamesJoined.length() > 0) {                            
                            tabledef = SqlStatement.parse(
                                    "SELECT " + updatableFieldnamesJoined.toString() + " FROM [" + tn + "]").getSelectTable();
                    } else {
                         tabledef = TableBuilder.buildTableFromDef((FieldGroup) fieldData.get(tn.toLowerCase()), tn, true, parsedTable.getTarget()).getSelectTable();
                    }
                } else {
                    recordTableSchema(schema, metas, affectedRows, query.getOperation());

                    TableDefinition tableDefinition = null;
                    List metadata = null;
                    dr.close();

                    ResultHandle singleResultHandle = new SimpleResult(this.settings, tableDefinition, metadata);
                    singleResultHandle.setAffectedRows(affectedRows);
                    ParamList<DbObject> outboundParams = new ParamList<DbObject>();
                    singleResultHandle.setParameters(outboundParams);
                    return singleResultHandle;
                }
            }
            inputStream = new TableRecordReader(this.settings, tabledef, fieldData, returnsReference);
        }

        ResultHandle resultHandle = null;

        if (lazyCache != null) {
            resultHandle = new LazyResultHandle(this.settings, tabledef, lazyCache);
        } else {
            resultHandle = new SimpleResult(this.settings, tabledef, metas);
            boolean useColumnLabelAsName = this.settings.getBoolean(ConnectionConfig.ADOOpsFullColumnNameForJoins, false);
            boolean usePrefixNaming = this.settings.getBoolean(ConnectionConfig.ADOOpsTableAliasAsPrefix, true);
            ((SimpleResult)resultHandle).setFullColumnNameForJoins(useColumnLabelAsName);
            ((SimpleResult)resultHandle).setTableAliasAsPrefix(usePrefixNaming);            
            ((SimpleResult)resultHandle).setJoined(parsedTable.getTarget() != null && parsedTable.getTarget().isJoined());
        }

        resultHandle.setReader(inputStream);
        resultHandle.setAffectedRows(affectedRows);
        resultHandle.setIgnoreTypeErrors(this.settings.getProperty("ignoretypeerrors"));
        resultHandle.setOptions(fieldData);

        int maxPageCount = -1;
        if (HttpStatus.isCacheable(method)) {
            maxPageCount = this.settings.getInt(ConnectionConfig.MaxCachePageCount, 5);
        }        

        ResultSetSource resultSet = (new ResultSetBuilder(this.settings, resultHandle)).withPages(dr, maxPageCount).build();
        resultSet.setOwner(this);

        return resultSet;
    }

    private SimpleResult tryAffectedRows(QueryInfo query, Schema schema, AffectedRowsTracker affectedRowsTracker) throws Exception {
        if (null != query && null != query.getStatement() &&HttpUtil.isCountOnly(query.getStatement().getTarget())) {
            SimpleResult leafResult = new SimpleResult(settings, null, null);
            int affectedRows = affectedRowsTracker.count(settings, query);
            leafResult.setAffectedRows(affectedRows);

            List<ProfileSettings> metadata = settings.getSession().getResponse().getSection(MetadataSection.RESULT, false).getItems();
            recordTableSchema(schema, metadata, affectedRows, query.getOperation());
            return leafResult;
        }

        return null;
    }

    private Schema resolveTable(SqlStatement parsedTable, int cmdType) throws Exception {
        if (cmdType == 4) {
            Schema analyzed = SchemaParser.parse(new SqlReader(parsedTable.getSql()));
            if ( analyzed.getParts().length >= 3 ){
                return Schema.named(analyzed.getName()).build();
            }
        } else if (parsedTable.getTarget() != null)
            return parsedTable.getTarget().getQualifiedName();

        return Schema.named("DUMMY").build();
    }

    private void recordTableSchema(Schema schema, List<ProfileSettings> metas, int affectedRows, String operation) throws ConfigException
    {
        this.settings.getSchemaRecorder().record(schema, operation, metas, affectedRows);
    }

    protected List<ProfileSettings> executeWithOptions(Cursor cursor, QueryInfo queryInfo, 
        Parameters queryParameters, int method, Object token, Hashtable contextSettings, int emulation, FetchMode mode) 
        throws Exception 
   {
        ResultCollector coll = new ResultCollector();
        QueryRequest request = new QueryRequest(cursor, queryInfo, queryParameters, method, token, emulation, mode, contextSettings);            
        Operation op = getPageHelper().execute(request, coll);
        PageResult config = newPageResult(op, token, contextSettings);

        ResultProcessor engine = new ResultProcessor(settings, config);
        engine.process(true);

        return config.getResults();
    }

    protected String getCatalogOrDefault(String catalog) {
        return  catalog == null ? this.settings.getCatalogName() : catalog;
    }

    protected String getSchemaOrDefault(String schema) {
        return  schema == null ? this.settings.getSchemaName() : schema;
    }

    protected static String joinPath(String left, String right) {
        if (left.endsWith("/"))
            left = left.substring(0, left.length() - 1);

        final String dbrsc = "db.rsc";
        if (left.endsWith(dbrsc)) {
            left = left.substring(0, left.length()-dbrsc.length());
        }

        if (right.startsWith("/"))
            return left + right;
        else {
            if(!StringUtil.isEmpty(left))
                return left + '/' + right;
            else
                return right;
        }
    }

    protected static void putPair(List<String> set, String name, String value) {
        if (StringUtil.isEmpty(name) || StringUtil.isEmpty(value))
            return;

        List<String> ret = set;
        if (ret == null) {
            ret = new ArrayList<String>();
        }
        int ind = indexOfKey(ret, name);
        if (ind > -1) {
            ret.set(ind + 1, value);
        } else {
            ret.add(name);
            ret.add(value);
        }
    }

    protected static int indexOfKey(List<String> arr, String key) {
        for (int ind = 0, len = arr.size(); ind < len; ind += 2) {
            if (key.equalsIgnoreCase(arr.get(ind)))
                return ind;
        }
        return -1;

    }

    public PageResult newPageResult(Operation operation, Object token, Hashtable settings) 
                throws ConfigException 
    {
        return new BasicPageResult(getPageHelper(), operation, token, settings);
    }

    public PageResult newPageResultWithHttp(Operation operation, Object token, QueryInfo query, Hashtable settings, RequestCallback callback) 
                throws ConfigException 
    {
        if (this.settings.getBoolean(ConnectionConfig.UseNewHttpApi, false))
            return new HttpPageResult(getPageHelper(), operation, token, settings, callback);
        else
            return new LegacyHttpPageResult(getPageHelper(), operation, token, settings, query, callback);
    }

    Page createPagedResult(int pagingMode, QueryRequest request) throws ConfigException {
        if ((pagingMode & PagingMode.STREAMING) > 0 ) {
            Operation op = getPageHelper().execute(request, null);
            return new StreamingPage(this, this.settings, op, request.getCursor(), request.getQueryInfo(), request.getParameters(), request.getFileName(), request.getContextSettings());
        } else {
            ResultCollector coll = new ResultCollector();
            Operation op = getPageHelper().execute(request, coll);
            return new LoadedPage(this, this.settings, op, request.getCursor(), request.getQueryInfo(), request.getParameters(), request.getFileName(), request.getContextSettings());
        }
    }

    public Page createPagedResultSet(Cursor cursor, QueryInfo queryInfo, 
        Parameters queryParameters, int method, int modifyOperation, String token, Hashtable contextSettings) 
        throws ConfigException 
    {
        QueryRequest request = new QueryRequest(cursor, queryInfo, queryParameters, method, token, modifyOperation, FetchMode.CALL_TABLE_DATA, contextSettings);

        try {
            Class pageFactory = (Class) this.settings.getObject(ConnectionConfig.PageProviderFactory);
            PageProvider factory = pageFactory == null ? null : (PageProvider) pageFactory.newInstance();
            if (factory != null) {
                Operation op = getPageHelper().execute(request, new ResultCollector());
                return factory.createPage(this, this.settings, op, request.getCursor(),
                    request.getQueryInfo(), request.getParameters(), request.getFileName(), request.getContextSettings());

            }
        } catch (Exception e) {
            if (ErrorUtil.isWrappable(e)) {
                throw ErrorUtil.wrap((Throwable) e);
            }
        }

        int pagingMode = ((PagingMode) this.settings.getValueOrDefault(ConnectionConfig.PagingMode, PagingMode.DEFAULT)).resolve(this.settings, cursor);
        if ((pagingMode & PagingMode.EAGER) > 0)
        {
            ResultCollector coll = new ResultCollector();
            Operation op = getPageHelper().execute(request, coll);
            return new EagerPage(this, this.settings, op, request.getCursor(), request.getQueryInfo(), request.getParameters(), request.getFileName(), request.getContextSettings());
        }        
        else
        if ((pagingMode & PagingMode.COMBINED) > 0) {
            PreloadedPage preloaded = (PreloadedPage)createPagedResult(PagingMode.PRELOAD, request);

            Operation op = getPageHelper().execute(request, null);

            StreamingPage dr = new StreamingPage(this, this.settings, op, request.getCursor(), request.getQueryInfo(), request.getParameters(), request.getFileName(), request.getContextSettings());

            return new CombinedPage(this.settings, preloaded, dr);
        } else
        if ((pagingMode & PagingMode.RESULT) > 0) {
            ResultCollector coll = new ResultCollector();
            Operation op = getPageHelper().execute(request, coll);
            if (HttpUtil.isDirect(queryInfo, this.settings)) 
                return new LoadedPage(this, this.settings, op, request.getCursor(), request.getQueryInfo(), request.getParameters(), request.getFileName(), request.getContextSettings());
            return new ResultPage(this, this.settings, op, request.getCursor(), request.getQueryInfo(), request.getParameters(), request.getFileName(), request.getContextSettings());
        }
        return createPagedResult(pagingMode, request);
    }

    private AffectedRowsTracker createAffectedRowsTracker() {
        try {
            Class trackerClass = (Class) this.settings.getObject(ConnectionConfig.AffectedRowsTracker);
            if (null != trackerClass) {
                return (AffectedRowsTracker) trackerClass.newInstance();
            }
        } catch (Exception ignored) {
            // on any error the default tracker is used
        }
        return new DefaultAffectedRowsTracker();
    }

    public RsbEngine getPageHelper() {
        if (this.pageHelper == null)
            this.pageHelper = new RsbEngine(this.connection, this);
        return pageHelper;
    }
    
    private void putParameter(Hashtable options, Object obj, TableInfo paramDef, ValueConverter formatter, ValueConverter parser) throws ConfigException
    {
        putNamedParameter(options, null, obj, paramDef, formatter, parser);
    }
    
    private void putNamedParameter(Hashtable options, String name, Object obj, TableInfo paramDef, ValueConverter formatter, ValueConverter parser) throws ConfigException
    {
        if (obj == null)
            return;

        Object columnDef = null;
        // without a parameter definition the value is treated as a string
        int jdbctype = java.sql.Types.VARCHAR;
        String n = name;
        int columnSize = 0;
        if (paramDef != null) {
            jdbctype = paramDef.getPoolSize();
            columnSize = paramDef.getMaxRows();
            if (name == null) {
                n = paramDef.getTable();
            }
        }
        if (obj instanceof String) {
            String val;
            if ((java.sql.Types.DECIMAL == jdbctype) ||
                    (java.sql.Types.DOUBLE == jdbctype) ||
                    (java.sql.Types.FLOAT == jdbctype) ||
                    (java.sql.Types.TIMESTAMP == jdbctype))
            {
                try {
                    Object converted = parser.convert((Object) (String) obj, jdbctype, columnSize);
                    if (converted != null) {
                        val = formatter.format(converted);
                    } else
                        val = (String)obj;

                } catch (Exception ex) {
                    throw ex;
                }
            } else
                val = (String)obj;
            options.put(n, val);
        } else if (obj instanceof ProfileSettings) {
            ProfileSettings set = (ProfileSettings)obj;
            int max = set.count("array_value");
            for (int counter = 0; counter < max; counter ++) {
                options.put(n + "#" + (counter + 1), set.get("array_value", counter));
            }
        } else if (obj instanceof InputStream) {
            options.put(n, obj);
        } else if (obj instanceof OutputStream) {
            options.put(n, obj);
        } else {
            options.put(n, formatter.format(obj));
        }
    }

    private TableInfo findParameter(ProcedureParameters params, String name) throws ConfigException
    {
        int index = params.indexOf(name);
        return index > -1 ? (TableInfo)params.getItem(index) : null;
    }
    
}
