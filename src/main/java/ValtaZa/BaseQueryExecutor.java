/*
 * Runs SQL-style statements against script-backed data by turning each parsed query into a request
 * for a lazily created script engine and wrapping the returned pages in result sets. The
 * chained-provider calls (cursor creation, result preparation, cursor close) go to an optional
 * delegate first and fall back to local defaults. executeQuery classifies the statement,
 * optionally slices it, asks createPagedResultSet for a page chosen by a configured factory or by
 * paging-mode flags, and then hands that page to createResultSet, which builds the table
 * definition, reader and affected-row count. buildParameters matches statement or query arguments
 * to stored-procedure parameter definitions and fills a Hashtable of formatted values. All lookups
 * go through the shared settings context, and the engine, ignored-type list and schema catalog are
 * cached per instance after first use.
 */
package ValtaZa;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Abstract base for executors; subclasses inherit the delegate-first behaviour of the provider
 * methods and the shared helpers for paging, parameters and capability checks.
 */
public abstract class BaseQueryExecutor implements QueryProcessor, ChainedProvider {
    // Types listed in the "ignoretypes" connection property
    private ArrayList<String>   ignoredTypes    = null;
    // used to resolve schema info
    private ViewCatalog                   schema         = null;

    /**
     * Created on first use by getPageHelper and shared by every execution path of this instance.
     */
    private RsbEngine             pageHelper     = null;

    /**
     * May be null; every delegating method checks for null before calling it.
     */
    protected ChainedProvider                   delegate;
    protected Context                 connection;
    /**
     * Starts as the same object as connection; setSettings replaces only this one, so the engine
     * is still built from connection while all lookups use settings.
     */
    protected Context                      settings;
    /**
     * Read once at construction from "defaultlongvarcharcolumnsize", falling back to
     * Integer.MAX_VALUE when the property is absent.
     */
    protected int              defaultLongVarcharSize;

    /**
     * Process-wide lock with id 1; getSchemaFile hands this instance out directly whenever its
     * location is null.
     */
    public static NamedLock generateSchemaFiles = new NamedLock(1, "GenerateSchemaFiles");
    /**
     * Filled lazily by getSchemaFile and kept for the life of this executor.
     */
    NamedLock                               schemaFile;

    protected BaseQueryExecutor(Context connection, ChainedProvider delegate) {
        this.connection = connection;
        this.settings = connection;

        // Read here and not on each use, so a later setSettings call does not change this size.
        this.defaultLongVarcharSize = connection.getInt("defaultlongvarcharcolumnsize", Integer.MAX_VALUE);

        this.delegate = delegate;
    }   
    
    /**
     * Caches already built from the old settings (ignored types, schema catalog, engine) are kept
     * and not rebuilt.
     */
    public void setSettings(Context config) {
        this.settings = (Context) config;
    }

    @Override
    public ChainedProvider getDelegate() {
        return this.delegate;
    }

    /**
     * The delegate gets the first chance; a null from it, or having no delegate at all, yields a
     * QueryStatement built from the current settings.
     */
    @Override
    public StatementContext createCursor(ParsedQuery queryInfo) throws Exception 
    {
        StatementContext cursor = null;
        if (this.delegate != null) {
            cursor =  this.delegate.createCursor(queryInfo);
        }
        if (cursor == null) {
            cursor = new QueryStatement(settings, queryInfo); 
        }

        return cursor;
    }

    /**
     * Without a delegate the result is always null, so callers must handle a missing ResultInfo.
     */
    @Override
    public ResultInfo prepareResult(StatementContext cursor) throws Exception {
        ResultInfo result = null;
        if (this.delegate != null) {
            result =  this.delegate.prepareResult(cursor);
        }

        return result;
    }

    /**
     * Only paged results are handled; when another page exists its token is published as
     * "NextPageToken" on the result handle, and on the last page no token is set, which tells the
     * caller that paging is done.
     */
    @Override
    public void handleResponse(Object rs) throws Exception {
        if (rs instanceof PagedResult) {
            PagedResult pagedResult = (PagedResult) rs;

            Page page = pagedResult.getNextPage();

            if (page != null) {
                ProfileSettings resResult = new ProfileSettings();
                resResult.setValue("NextPageToken", page.getToken());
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

        // The script must resolve before anything runs; when it does not, the collector is
        // returned without any operation having been executed.
        ScriptFile cmd = engine.resolveFile(request.getFileName());
        if (cmd != null) {
            Operation op = engine.execute(request, collector);
            // The operation is built first with the collector attached, and runCommand then runs
            // it against the resolved script, which fills the collector.
            engine.runCommand(op, cmd);
        }

        return collector.getResults();
    }

    public Context getSettings() {
        return this.settings;
    }

    @Override
    public void closeCursor(StatementContext cursor) throws Exception
    {
        if (this.delegate != null)
            this.delegate.closeCursor(cursor);
    }

    /**
     * The lock is created once per instance: when the shared lock has a location, a new lock is
     * named with the "FileLockLocation" setting prefixed to "GenerateSchemaFiles"; otherwise the
     * shared static lock itself is reused.
     */
    protected NamedLock getSchemaFile() {
        if (schemaFile == null) {
            if (generateSchemaFiles.getLocation() != null) {
                schemaFile = new NamedLock(1, settings.getValue("FileLockLocation") +
                        "GenerateSchemaFiles");
            } else {
                schemaFile = generateSchemaFiles;
            }
        }
        return schemaFile;
    }

    // sch selects the .rsd extension instead of .rsb
    protected String buildFileName(String name, boolean sch) {
        // A name that already contains a dot keeps its own extension, e.g. "Orders.custom" under
        // location "/data/" gives "/data/Orders.custom", while "Orders" gives "/data/Orders.rsb"
        // when sch is false.
        if (name.indexOf('.') >= 0)
            return joinPath(this.settings.getLocation(), name);
        else
            return joinPath(this.settings.getLocation(), name) + (sch? ".rsd" : ".rsb");
    }
    
    /**
     * Same lookup as resolveFile in loadRecords, but with extra mode flags passed through to the
     * engine.
     */
    protected ScriptFile resolveName(String fileName, int mode) throws ConfigException {
        RsbEngine engine = getPageHelper();
        ScriptFile cmd = engine.resolveFileWithFlags(fileName, mode);
        return cmd;
    }

    /**
     * For command type 4 the name comes from the procedure, then the function, then the "SpName"
     * property; for every other type it is the target's name, and "" means no name could be found.
     */
    protected static String getObjectName(ParsedQuery queryInfo, int cmdType) throws Exception {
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
                    // The "SpName" property must hold a Schema; its name is used only when it has
                    // at least three parts, otherwise the method falls through to "".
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

    /**
     * Returns null when the given type name is listed as ignored and the name unchanged otherwise;
     * the property is parsed only on the first call.
     */
    protected String filterIgnoredType(String original) throws ConfigException {
        String result = original;
        if (ignoredTypes == null) {
            ignoredTypes = new ArrayList<String>();
            String ptr = this.settings.getValue("ignoretypes");
            // specifies a comma-separate string containing such values
            // like int, double, etc.
            if ((ptr != null) && !ptr.equals(""))
            {
                // Lowercasing here and on the looked-up name makes the match case-insensitive,
                // e.g. ignoretypes "Int,Double" gives ["int","double"], so "INT" yields null and
                // "date" is returned as is.
                String lower = ptr.toLowerCase();
                try {
                    String[] arr = StringUtil.split(lower, ',');
                    for (int counter = 0; counter < arr.length; counter++) {
                        ignoredTypes.add(arr[counter]);
                    }
                } catch (Exception ex) {
                    // The list was already created above, so after this error later calls find it
                    // non-null and do not read the property again.
                    throw ErrorFactory.error(
                            "Incorrect value for the connection property Ignore Types. It must be a comma-separated string of types. The following value was provided: [{0}].",
                            new Object[]{lower});
                }
            }
        }

        if (ignoredTypes.size() > 0)
        {
            // A "*" entry filters out every type regardless of the name passed in.
            if (ignoredTypes.contains("*") || ignoredTypes.contains(original.toLowerCase())) {
                result = null;
            }
        }
        result = (result == null) ? null : result;
        return result;
    }

    /**
     * The namespace is a fixed default when multiple schemas are supported or when the settings
     * carry no schema name, and otherwise it is the configured schema.
     */
    protected ViewCatalog getSchema() throws HttpException {
        if (this.schema == null) {
            String namespace = null;
            if (this.settings.getBoolean(ConnectionConfig.SupportsMultipleSchemas, false))
                namespace = "SAPFieldglass";
            else {
                namespace = this.settings.getSchema();
                if (StringUtil.isEmpty(namespace))
                    namespace = "SAPFieldglass";
            }
            this.schema = ViewCatalog.forConnector(namespace);
        }

        return this.schema;
    }

    /**
     * Builds the name-to-value table for a stored-procedure call; spParamsNames may be null, in
     * which case the definitions are fetched from the settings.
     */
    protected Hashtable buildParameters(ParsedQuery queryInfo, QueryParameters queryParameters, ProcedureParameters spParamsNames) 
        throws ConfigException 
    {
        SqlStatement ps = queryInfo.getStatement();            
        Hashtable parameters = new Hashtable();
        // Anything other than command type 4 or a schema-only statement gets an empty table
        // without any lookup.
        if (queryInfo.getType() != 4 && !ps.isSchemaOnly())
             return parameters;           

        Schema spSchema = null;    
        String spName;

        if (ps.getProcedure()!=null || ps.getFunction()!=null){
            // For procedure or function statements the qualified name comes from the target, which
            // must then be present.
            spSchema =  ps.getTarget().getQualifiedName();
        }else {             
            Schema response = null;
            spName = ps.getText();
            try{
                // The raw statement text is parsed as a table reference, e.g. a
                // catalog.schema.name text gives its three parts.
                response = SelectQuery.readTable(new SqlTokenizer(spName));
            }
            catch(Exception e){
                 // When the text does not parse, the whole text becomes a single-part name, so
                 // spSchema is non-null and the block below is skipped.
                 spSchema = Schema.named(spName);
            }

            if (spSchema == null){
                    // Reached only when parsing succeeded; the parsed parts are copied into a new
                    // Schema.
                    spSchema = Schema.of(response.getCatalog(), response.getSchema(), response.getName());
            }
         }
        
        if (spParamsNames == null) { //no collection of sp parameters is passed, then get info
            try {
                // The definitions are looked up by the resolved catalog, schema and name, so a
                // one-part name yields whatever the settings return for a null catalog and schema.
                ProcedureParameter[] columns = settings.getProcedureParameters(spSchema.getCatalog(), spSchema.getSchema(), spSchema.getName());
                spParamsNames = new ProcedureParameters(columns);
            } catch (Exception ex) {
                // The original exception is logged at level 0 before being replaced by an error
                // that carries only its message text.
                settings.getLog().log(0, LogCategory.GENERAL, ex);
                throw ErrorFactory.error("Getting ProcedureParameters failed. Error:{0}", new Object[] {StringUtil.getMessage(ex)});
            }                
        }

        ValueFormatter valueFormatter = this.settings.getValueFormatter();
        // The parser converts incoming strings to typed values and the formatter turns typed
        // values back into strings in putNamedParameter.
        ValueFormatter valueParser = this.settings.getValueFormatter();

       
        // parameters come from the parsed statement, otherwise from queryParameters
        if (queryInfo.getStatement().getTarget() != null) {
            // EXEC arguments may be named or positional; a named argument with no matching
            // definition is still stored, as a plain string under its own name.
            if (queryInfo.getStatement().getType() == StatementType.EXEC) {
                QueryParameters prms = queryInfo.getStatement().getTarget().getArguments();
                for (int i = 0; i < prms.size(); i++) {
                    Parameter pr = prms.get(i);

                    Object val = pr.getValue();
                    String name = pr.getName();
                    ProcedureParameter choosenParam = null;
                    if (name != null) {
                        // A leading "@" is removed before lookup, e.g. "@Id" is looked up as "Id".
                        name = StringUtil.trimChar(name, '@');
                        choosenParam = findParameter(spParamsNames, name);
                    } else {
                        // Positional arguments take the definition at the same index, so the i-th
                        // argument maps to the i-th procedure parameter.
                        choosenParam = spParamsNames.get(i);
                    }

                    // When name is null the definition's name becomes the key inside
                    // putNamedParameter.
                    putNamedParameter(parameters, name, val, choosenParam, valueFormatter, valueParser);
                }
            } else if (queryInfo.getStatement().getType() == StatementType.CALL) {
                QueryParameters prms = queryInfo.getStatement().getTarget().getArguments();
                for (int i = 0; i < prms.size(); i++) {
                    Parameter pr = prms.get(i);
                    Object val = pr.getValue();

                    // named parameters are looked up by name, the others by position
                    String name;
                    ProcedureParameter choosenParam = null;

                    // CALL arguments are stricter than EXEC ones: every argument must match a
                    // definition, either by trimmed name or by position.
                    if (pr.isNamed()) {
                        name = pr.getName();

                        if (name != null) {
                            name = StringUtil.trimChar(name, '@');
                        }

                        choosenParam = findParameter(spParamsNames, name);
                    } else {
                        val = pr.getValue();
                        choosenParam = spParamsNames.get(i);
                    }                    

                    // The error names the argument as written, or gives its zero-based position
                    // for positional ones.
                    if (choosenParam == null) {
                        if (pr.isNamed())
                            throw ErrorFactory.error("The parameter '{0}' does not exist.", new Object[] {pr.getName()});
                        else
                            throw ErrorFactory.error("The parameter '{0}' does not exist.", Integer.valueOf(i));
                    }

                    // Passing no name makes the definition's name the key, so the stored key never
                    // carries the "@" prefix.
                    putParameter(parameters, val, choosenParam, valueFormatter, valueParser);
                }
            } else
                throw ErrorFactory.error("Retrieving SP args is failed. Query: " + queryInfo.getStatement().getText());
        } else {
            // With no target, the values come from the caller's query parameters; a null
            // collection leaves the table empty.
            if (queryParameters != null) {
                java.util.Iterator prms = queryParameters.iterator();
                while (prms.hasNext()) {
                    Parameter prm = (Parameter) prms.next();
                    String name = prm.getName();

                    // A "#" suffix marks one element of an array parameter, e.g. "Ids#2" is looked
                    // up as "Ids" but stored as "Ids#2"; a "#" at position 0 is not treated as a
                    // suffix.
                    int hashindx = name.indexOf("#");
                    ProcedureParameter choosenParam = null;
                    if (hashindx > 0) {
                        choosenParam = findParameter(spParamsNames, prm.getName().substring(0, hashindx));
                    } else
                        choosenParam = findParameter(spParamsNames, prm.getName());

                    // The full name, suffix included, is kept as the key, matching the "name#n"
                    // keys that array values are expanded into.
                    putNamedParameter(parameters, name, prm.getValue(), choosenParam, valueFormatter, valueParser);
                }
            }
        }

        return parameters;
    }


    /**
     * Builds a bit set from a comma-separated list compared without regard to case, e.g.
     * "GET,DELETE" gives 1 | 8 = 9; unknown names are skipped and a null split result gives 0.
     */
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
    
    /**
     * capability is a bit set: exactly 1 rejects every write, 0 allows everything, and otherwise
     * bit 2 permits INSERT, bit 4 UPDATE and bit 8 DELETE.
     */
    protected void checkTableCapability(SqlStatement parsedStatement, int capability) throws Exception {

        TableCapabilityErrorCustomizer errorCustomizer =
                (TableCapabilityErrorCustomizer) settings.getSetting(ConnectionConfig.TableCapabilityErrorCustomizer);
        // The customizer runs before any check, and its text is appended to each error thrown
        // below.
        String customError = null == errorCustomizer ? null :
                errorCustomizer.customize(settings, parsedStatement, parsedStatement.getType());


        // This check compares capability to 1 exactly, so a value such as 3 is handled by the bit
        // tests further down and not by this one.
        if ((parsedStatement.getInsert() != null || parsedStatement.getUpsert() != null || parsedStatement.getUpdate() != null ||
                parsedStatement.getDelete() != null) &&
                capability == 1) {

            throw ErrorFactory.error(appendMessage("Views cannot be updated.", customError));
        }        
        // With capability 0 the method returns before the final check, so a custom message alone
        // never raises an error here.
        if (capability == 0) {
            return;
        }

        // Only the first matching kind is checked; an upsert with no insert part skips the bit
        // tests.
        if (parsedStatement.getInsert() != null) {
            if ((capability & 2) == 0) {
                throw ErrorFactory.error(appendMessage("Unable to perform '{0}' operation on '{1}' table.", customError), new Object[] {"INSERT", parsedStatement.getTarget().getName()});
            }
        } else if (parsedStatement.getUpdate() != null ) { // update command
            if ((capability & 4) == 0) {
                throw ErrorFactory.error(appendMessage("Unable to perform '{0}' operation on '{1}' table.", customError), new Object[] {"UPDATE", parsedStatement.getTarget().getName()});
            }
        } else if (parsedStatement.getDelete() != null) { // delete command
            if ((capability & 8) == 0) {
                throw ErrorFactory.error(appendMessage("Unable to perform '{0}' operation on '{1}' table.", customError), new Object[] {"DELETE", parsedStatement.getTarget().getName()});
            }
        }

        // Any non-null custom message fails the statement even when its capability bit is set,
        // using the operation name for the statement type.
        if (null != customError) {
            throw ErrorFactory.error(appendMessage("Unable to perform '{0}' operation on '{1}' table.", customError), new Object[] {HttpUtil.getOperationName(parsedStatement.getType()), parsedStatement.getTarget().getName()});
        }
    }

    /**
     * Joins with one space unless the appended text already starts with one, e.g. "A." + "B" and
     * "A." + " B" both give "A. B", and an empty suffix returns "A." unchanged.
     */
    private String appendMessage(String base, String append) {
        if (StringUtil.isEmpty(append)) {
            return base;
        } else if (append.startsWith(" ")) {
            return base + append;
        } else {
            return base + " " + append;
        }
    }

    protected ResultSetSource executeQuery(StatementContext cursor, ParsedQuery queryInfo, 
        QueryParameters queryParameters, int method, String token, Hashtable contextSettings) throws Exception 
    {
        // The codes are 1 for insert or upsert, 2 for update or merge, 3 for delete, 4 for
        // get-deleted and 0 for reads, command type 4 and schema-only statements.
        int modifyOperation = 0;

        int cmdType = queryInfo.getType();
        SqlStatement parsedTable = queryInfo.getStatement();

        if (  cmdType != 4 && !parsedTable.isSchemaOnly() ) {
            if (parsedTable.getType()== StatementType.UPDATE ||
                parsedTable.getType()== StatementType.MERGE)
            {
                modifyOperation = 2;
            } else if (parsedTable.getType() == StatementType.INSERT || parsedTable.getType()== StatementType.UPSERT) {
                modifyOperation = 1;
            } else if (parsedTable.getType() == StatementType.DELETE) {
                modifyOperation = 3;
            } else if ( parsedTable.getType() == StatementType.GETDELETED ) {
                modifyOperation = 4;
            }
        }

        Page dr = null;


        try {
            // The prepared query drives paging, while the original queryInfo is still what
            // createResultSet receives.
            ParsedQuery cloned = HttpUtil.prepare(queryInfo, this.settings.getQueryOptions());

            Class slicerClass = (Class) this.settings.getSetting(ConnectionConfig.QuerySlicer);
            // The slicer class is instantiated anew on each call through its no-argument
            // constructor.
            QuerySlicer slicer = slicerClass == null ? null : (QuerySlicer)slicerClass.newInstance();

            if (slicer == null) {
                dr = createPagedResultSet(cursor, cloned, queryParameters, method, modifyOperation, token, contextSettings);
            } else {
                ParsedQuery[] infos = slicer.slice(this.settings, cloned);
                // A slicer that returns null or no parts falls back to a single paged result, as
                // when no slicer is configured.
                if (infos != null && infos.length > 0) {
                    dr = new SlicedPage(this, cursor, infos, queryParameters, method,
                            modifyOperation, token, contextSettings);
                } else {
                    dr = createPagedResultSet(cursor, cloned, queryParameters, method, modifyOperation, token, contextSettings);
                }
            }

            return  createResultSet(queryInfo, method, dr);
        } catch (Exception ex) {
            // dr is still null if page creation itself failed; otherwise the page is closed before
            // the exception is rethrown.
            if (dr != null) {
                dr.close();
            }
            throw ex;
        }
    }

    protected ResultSetSource createResultSet(ParsedQuery query, int method, Page dr) throws Exception {
        SqlStatement parsedTable = query.getStatement();

        boolean resultNeeded = false;
        // Direct queries return the loaded DirectResultSource at once, except for eager pages,
        // which go on to build a normal result with headers taken from metadata.
        if (HttpUtil.isDirect(query, this.settings)) {
            DirectResultSource delegate = new DirectResultSource(this.settings, dr, query);
            delegate.load();

            if ( !(dr instanceof EagerPage) ) {
                return delegate;
            }
            resultNeeded = true;
        }

        Schema schema = resolveTable(parsedTable, query.getType());
        // resolveTable already falls back to "DUMMY", so this keeps a name available for the table
        // definition.
        if (schema == null)
            schema = Schema.named("DUMMY");

        // -1 means the count is unknown; it changes only when the update or metadata checks below
        // apply.
        int affectedRows = -1;

        List<ProfileSettings> metas = null;
        LazyCache lazyCache = null;

        // Cached pages give their lazy cache when cached, and their metadata is read only for
        // eager pages with no cache and no update result; any other page always supplies metadata.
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

        // An update result replaces any metadata with an empty list, and the count starts at 0
        // only for targeted insert, update or delete statements.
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
        // Count-only targets end here: the page is closed and a result carrying only the row count
        // is returned.
        SimpleResult earlyAffectedRowsResult = tryAffectedRows(query, schema, affectedRowsTracker);
        if (earlyAffectedRowsResult != null) {
            dr.close();
            return earlyAffectedRowsResult;
        }

        List headers = dr.getColumns();
        // In the direct eager case the headers are the metadata entries whose "@isschema" value is
        // non-empty, not the page's columns.
        if (resultNeeded) {             
            List tempMetadata = dr.getMetadata();
            headers = new ArrayList();
            for (int i = 0; i < tempMetadata.size(); i++) {
                if (!StringUtil.isEmpty(((ProfileSettings) tempMetadata.get(i)).getValue("@isschema"))) {
                    headers.add(tempMetadata.get(i));
                }
            }
        }

        if (metas != null && metas.size()>0) {
            // The tracker computes the count from the metadata items, overriding the 0 or -1 set
            // above.
            affectedRows = affectedRowsTracker.countFromMetadata(this.settings, query, metas);
        }

        RecordSet tabledef = null;
        RecordReader inputStream = null;
        Hashtable fieldData = null;

        // The flexible-schema setting is the default here; the delete-by branch below forces it to
        // true.
        boolean returnsReference = this.settings.getBoolean(ConnectionConfig.FlexibleSchema, false);

        if (headers != null && headers.size() > 0) {
            // When headers exist, the column metadata builds both the table definition and a
            // column-based reader.
            ColumnMeta[] columns = TableBuilder.buildColumns(this.settings, schema.getName(), headers);

            tabledef = TableBuilder.buildTable(columns, schema, false, parsedTable.getTarget());
            inputStream = new ColumnRecordReader(tabledef.getName(), columns);
        } else {
            if (parsedTable.getSelectTable() != null) {
                // Select statements take their table definitions from the settings, and dynamic
                // selects are resolved against those definitions first.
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
                        // The first metadata item's "DELETEBY" value lists the key fields, e.g.
                        // "Id,Name" for table Orders gives "SELECT [Id], [Name] FROM [Orders]".
                        String fieldNames = metas.get(0).getValue("DELETEBY");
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
                         // With no "DELETEBY" fields, the definition is built from the table
                         // definitions, looked up by the lowercased table name.
                         tabledef = TableBuilder.buildTableFromDef((FieldGroup) fieldData.get(tn.toLowerCase()), tn, true, parsedTable.getTarget()).getSelectTable();
                    }
                } else {
                    // A statement with no headers, no select and no delete-by yields only a row
                    // count: the schema is recorded, the page closed, and an empty result
                    // returned.
                    recordTableSchema(schema, metas, affectedRows, query.getOperation());

                    RecordSet tableDefinition = null;
                    List metadata = null;
                    dr.close();

                    ResultHandle singleResultHandle = new SimpleResult(this.settings, tableDefinition, metadata);
                    singleResultHandle.setAffectedRows(affectedRows);
                    QueryParameters outboundParams = new QueryParameters();
                    singleResultHandle.setParameters(outboundParams);
                    return singleResultHandle;
                }
            }
            inputStream = new TableRecordReader(this.settings, tabledef, fieldData, returnsReference);
        }

        ResultHandle resultHandle = null;

        // A lazy cache gets its own handle; otherwise a SimpleResult is used, with full column
        // names for joins off and alias prefixes on unless configured otherwise.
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
        // The raw "ignoretypeerrors" setting is passed through as a string.
        resultHandle.setIgnoreTypeErrors(this.settings.getValue("ignoretypeerrors"));
        resultHandle.setOptions(fieldData);

        int maxPageCount = -1;
        // Only cacheable methods limit cached pages, to 5 by default; -1 is passed for all other
        // methods.
        if (HttpStatus.isCacheable(method)) {
            maxPageCount = this.settings.getInt(ConnectionConfig.MaxCachePageCount, 5);
        }        

        ResultSetSource resultSet = (new ResultSetBuilder(this.settings, resultHandle)).withPages(dr, maxPageCount).build();
        // The executor becomes the result set's owner.
        resultSet.setOwner(this);

        return resultSet;
    }

    /**
     * Returns null unless the statement's target is count-only; in that case the count comes from
     * the tracker and the schema is recorded with the session response's result metadata.
     */
    private SimpleResult tryAffectedRows(ParsedQuery query, Schema schema, AffectedRowsTracker affectedRowsTracker) throws Exception {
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

    /**
     * Command type 4 parses the statement text and uses its last name part only when there are at
     * least three parts; every other case without a target falls back to "DUMMY".
     */
    private Schema resolveTable(SqlStatement parsedTable, int cmdType) throws Exception {
        if (cmdType == 4) {
            Schema analyzed = SelectQuery.readTable(new SqlTokenizer(parsedTable.getText()));
            if ( analyzed.getParts().length >= 3 ){
                return Schema.named(analyzed.getName());
            }
        } else if (parsedTable.getTarget() != null)
            return parsedTable.getTarget().getQualifiedName();

        return Schema.named("DUMMY");
    }

    private void recordTableSchema(Schema schema, List<ProfileSettings> metas, int affectedRows, String operation) throws ConfigException
    {
        // Records the schema, operation, metadata and affected-row count in the settings' schema
        // recorder.
        this.settings.getSchemaRecorder().record(schema, operation, metas, affectedRows);
    }

    /**
     * Runs a request to completion and returns its results; emulation and mode are passed
     * unchanged into the request.
     */
    protected List<ProfileSettings> executeWithOptions(StatementContext cursor, ParsedQuery queryInfo, 
        QueryParameters queryParameters, int method, Object token, Hashtable contextSettings, int emulation, CallType mode) 
        throws Exception 
   {
        ResultCollector coll = new ResultCollector();
        QueryRequest request = new QueryRequest(cursor, queryInfo, queryParameters, method, token, emulation, mode, contextSettings);            
        Operation op = getPageHelper().execute(request, coll);
        PageResult config = newPageResult(op, token, contextSettings);

        ResultProcessor engine = new ResultProcessor(settings, config);
        // Results are read from the page result after process(true) has run, not from the
        // collector given to execute.
        engine.process(true);

        return config.getResults();
    }

    protected String getCatalogOrDefault(String catalog) {
        // Only null falls back to the connection's catalog; an empty string is returned as given.
        return  catalog == null ? this.settings.getCatalog() : catalog;
    }

    protected String getSchemaOrDefault(String schema) {
        // Only null falls back to the connection's schema; an empty string is returned as given.
        return  schema == null ? this.settings.getSchema() : schema;
    }

    /**
     * A trailing "/" is stripped first, then a trailing "db.rsc", e.g. ("/root/", "/x") gives
     * "/root/x" and ("", "x") gives "x".
     */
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

    /**
     * The list holds alternating names and values; a name matched without regard to case has its
     * value replaced, e.g. ["a","1"] with ("A","2") becomes ["a","2"]; an empty name or value adds
     * nothing.
     */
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
        // Steps by two so only name slots are compared, and the index of the name, not its value,
        // is returned.
        for (int ind = 0, len = arr.size(); ind < len; ind += 2) {
            if (key.equalsIgnoreCase(arr.get(ind)))
                return ind;
        }
        return -1;

    }

    public PageResult newPageResult(Operation operation, Object token, Hashtable settings) 
                throws ConfigException 
    {
        // Every page result shares this executor's single engine.
        return new BasicPageResult(getPageHelper(), operation, token, settings);
    }

    public PageResult newPageResultWithHttp(Operation operation, Object token, ParsedQuery query, Hashtable settings, RequestCallback callback) 
                throws ConfigException 
    {
        // The UseNewHttpApi setting chooses the implementation, and only the legacy one receives
        // the parsed query.
        if (this.settings.getBoolean(ConnectionConfig.UseNewHttpApi, false))
            return new HttpPageResult(getPageHelper(), operation, token, settings, callback);
        else
            return new LegacyHttpPageResult(getPageHelper(), operation, token, settings, query, callback);
    }

    Page createPagedResult(int pagingMode, QueryRequest request) throws ConfigException {
        // The STREAMING bit runs without a collector so rows are read as they arrive; any other
        // mode collects the output into a LoadedPage.
        if ((pagingMode & PagingMode.STREAMING) > 0 ) {
            Operation op = getPageHelper().execute(request, null);
            return new StreamingPage(this, this.settings, op, request.getCursor(), request.getQuery(), request.getParameters(), request.getFileName(), request.getContextSettings());
        } else {
            ResultCollector coll = new ResultCollector();
            Operation op = getPageHelper().execute(request, coll);
            return new LoadedPage(this, this.settings, op, request.getCursor(), request.getQuery(), request.getParameters(), request.getFileName(), request.getContextSettings());
        }
    }

    public Page createPagedResultSet(StatementContext cursor, ParsedQuery queryInfo, 
        QueryParameters queryParameters, int method, int modifyOperation, String token, Hashtable contextSettings) 
        throws ConfigException 
    {
        // The modification code becomes the request's emulation value, and the call type is always
        // table data.
        QueryRequest request = new QueryRequest(cursor, queryInfo, queryParameters, method, token, modifyOperation, CallType.CALL_TABLE_DATA, contextSettings);

        try {
            // A configured page factory takes priority over the paging modes below.
            Class pageFactory = (Class) this.settings.getSetting(ConnectionConfig.PageProviderFactory);
            PageProvider factory = pageFactory == null ? null : (PageProvider) pageFactory.newInstance();
            if (factory != null) {
                Operation op = getPageHelper().execute(request, new ResultCollector());
                return factory.createPage(this, this.settings, op, request.getCursor(),
                    request.getQuery(), request.getParameters(), request.getFileName(), request.getContextSettings());

            }
        } catch (Exception e) {
            // Exceptions that cannot be wrapped are dropped here, and the method falls back to the
            // paging-mode logic.
            if (ErrorFactory.isWrappable(e)) {
                throw ErrorFactory.wrap((Throwable) e);
            }
        }

        // The paging mode defaults to DEFAULT and is resolved per cursor; the bits are tested in
        // order EAGER, COMBINED, RESULT, so the first set bit wins.
        int pagingMode = ((PagingMode) this.settings.getSetting(ConnectionConfig.PagingMode, PagingMode.DEFAULT)).resolve(this.settings, cursor);
        if ((pagingMode & PagingMode.EAGER) > 0)
        {
            ResultCollector coll = new ResultCollector();
            Operation op = getPageHelper().execute(request, coll);
            return new EagerPage(this, this.settings, op, request.getCursor(), request.getQuery(), request.getParameters(), request.getFileName(), request.getContextSettings());
        }        
        else
        if ((pagingMode & PagingMode.COMBINED) > 0) {
            // Combined mode runs the same request twice: once preloaded and once streaming, and
            // joins both pages.
            PreloadedPage preloaded = (PreloadedPage)createPagedResult(PagingMode.PRELOAD, request);

            Operation op = getPageHelper().execute(request, null);

            StreamingPage dr = new StreamingPage(this, this.settings, op, request.getCursor(), request.getQuery(), request.getParameters(), request.getFileName(), request.getContextSettings());

            return new CombinedPage(this.settings, preloaded, dr);
        } else
        if ((pagingMode & PagingMode.RESULT) > 0) {
            ResultCollector coll = new ResultCollector();
            Operation op = getPageHelper().execute(request, coll);
            // Direct queries in result mode get a LoadedPage in place of a ResultPage.
            if (HttpUtil.isDirect(queryInfo, this.settings)) 
                return new LoadedPage(this, this.settings, op, request.getCursor(), request.getQuery(), request.getParameters(), request.getFileName(), request.getContextSettings());
            return new ResultPage(this, this.settings, op, request.getCursor(), request.getQuery(), request.getParameters(), request.getFileName(), request.getContextSettings());
        }
        // No EAGER, COMBINED or RESULT bit set, so createPagedResult picks streaming or loaded
        // pages.
        return createPagedResult(pagingMode, request);
    }

    /**
     * Any failure while loading or instantiating the configured tracker falls back to the default
     * tracker.
     */
    private AffectedRowsTracker createAffectedRowsTracker() {
        try {
            Class trackerClass = (Class) this.settings.getSetting(ConnectionConfig.AffectedRowsTracker);
            if (null != trackerClass) {
                return (AffectedRowsTracker) trackerClass.newInstance();
            }
        } catch (Exception ignored) {
            // on any error the default tracker is used
        }
        return new DefaultAffectedRowsTracker();
    }

    /**
     * the built-in scripts
     */
    public ResourceLoader getResourceLoader() {
        // A new loader is returned on every call.
        return new ResourceLoader();
    }

    public RsbEngine getPageHelper() {
        // Built from connection rather than settings, with this executor passed as the engine's
        // owner.
        if (this.pageHelper == null)
            this.pageHelper = new RsbEngine(this.connection, this);
        return pageHelper;
    }
    
    private void putParameter(Hashtable options, Object obj, ProcedureParameter paramDef, ValueFormatter formatter, ValueFormatter parser) throws ConfigException
    {
        // A null name makes the parameter definition's name the key.
        putNamedParameter(options, null, obj, paramDef, formatter, parser);
    }
    
    private void putNamedParameter(Hashtable options, String name, Object obj, ProcedureParameter paramDef, ValueFormatter formatter, ValueFormatter parser) throws ConfigException
    {
        // Null values add no entry at all.
        if (obj == null)
            return;

        Object columnDef = null;
        // without a parameter definition the value is treated as a string
        int jdbctype = java.sql.Types.VARCHAR;
        // Either name or paramDef must supply the key, since Hashtable does not accept a null key.
        String n = name;
        int columnSize = 0;
        if (paramDef != null) {
            jdbctype = paramDef.getSqlType();
            columnSize = paramDef.getColumnSize();
            if (name == null) {
                n = paramDef.getName();
            }
        }
        if (obj instanceof String) {
            String val;
            // Strings for DECIMAL, DOUBLE, FLOAT or TIMESTAMP parameters are parsed with the
            // column size and then formatted again; if conversion returns null, the raw string is
            // kept.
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
            // Array values expand into numbered keys, e.g. three "array_value" entries under "Ids"
            // become "Ids#1", "Ids#2" and "Ids#3".
            int max = set.getValueCount("array_value");
            for (int counter = 0; counter < max; counter ++) {
                options.put(n + "#" + (counter + 1), set.getIndexedValue("array_value", counter));
            }
        } else if (obj instanceof InputStream) {
            // Streams are stored as they are, without formatting.
            options.put(n, obj);
        } else if (obj instanceof OutputStream) {
            options.put(n, obj);
        } else {
            // Any other object is stored as its formatted string.
            options.put(n, formatter.format(obj));
        }
    }

    private ProcedureParameter findParameter(ProcedureParameters params, String name) throws ConfigException
    {
        // Lookup is by name through the collection's indexOf, and -1 becomes null, which callers
        // treat as an unknown parameter.
        int index = params.indexOf(name);
        return index > -1 ? params.get(index) : null;
    }
    
}
