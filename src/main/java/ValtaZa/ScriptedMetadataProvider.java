/*
 * Serves catalog metadata (tables, columns, procedures, parameters) and runs queries from script
 * files resolved through the page-helper engine, combining them with an optional delegate
 * provider. Table and column lookups read .rsd scripts, while procedures and their parameters read
 * .rsb scripts. Scripted results are merged with delegate results, and tables and columns are
 * deduplicated by lowercased catalog.schema.name keys. execute resolves script info for the parsed
 * query, caches it in the query's properties under "@scriptinfo", checks procedure parameters,
 * builds the inputs and hands off to the inherited executeQuery. A bit mask built from the
 * EnabledScriptTypes and MetadataSources settings chooses which script sources are searched.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Most members first test this.delegate for null, so the provider also works with no delegate at
 * all. The exceptions are getCatalogs and getSchemas, which throw, and the primary key and index
 * lookups, which return null.
 */
public class ScriptedMetadataProvider extends BaseQueryExecutor implements ScriptMetadata, MetadataProvider, FilterAware {
    /**
     * Read once in the constructor, default false. Used by getScriptedTables and getBuiltinTables
     * to decide whether the caller's catalog may label a table that declares none.
     * appendParameters and resolveCatalogSchemas read the same setting from settings on each call
     * instead.
     */
    private boolean supportsMultipleCatalogs;
    /**
     * Same role as supportsMultipleCatalogs, but for schemas: when true, a requested schema can
     * label scripted and built-in tables that declare no schema of their own.
     */
    private boolean supportsMultipleSchemas;
    /**
     * Static and shared by every instance; stays null until initIgnoredColumnProperties fills it.
     * Lists the info: keys that appendColumns already maps to ColumnMeta fields or arguments, so
     * the generic info:* copy loop skips them.
     */
    private static String[] ignoredColumnProperties;

    public ScriptedMetadataProvider(Context config, ChainedProvider provider) {
        super(config, provider);
        // Both flags are fixed for the provider's lifetime; changing the config afterwards does
        // not affect table labelling here.
        this.supportsMultipleCatalogs = config.getBoolean(ConnectionConfig.SupportsMultipleCatalogs, false);
        this.supportsMultipleSchemas = config.getBoolean(ConnectionConfig.SupportsMultipleSchemas, false);
    }

    /**
     * With no delegate, this reports true, so callers treat the script-backed source as existing.
     */
    @Override
    public boolean fileExists() throws Exception {
        return null != this.delegate ? this.delegate.fileExists() : true;
    }

    /**
     * Nothing is buffered at this level, so flush does nothing; unlike setDirty and the
     * transaction calls, it is not forwarded to the delegate.
     */
    @Override
    public void flush() throws Exception {
    }

    /**
     * The dirty flag is kept only by the delegate; without one, the call is silently dropped.
     */
    @Override
    public void setDirty(boolean dirty) throws Exception {
        if (null != this.delegate) {
            this.delegate.setDirty(dirty);
        }
    }

    /**
     * Transactions exist only in the delegate; scripts have no transaction state, so without a
     * delegate this and the following commit, rollback and isolation calls are no-ops.
     */
    @Override
    public void beginTransaction() throws Exception {
        if (null != this.delegate) {
            this.delegate.beginTransaction();
        }
    }

    @Override
    public void commit() throws Exception {
        if (null != this.delegate) {
            this.delegate.commit();
        }
    }

    @Override
    public void rollback() throws Exception {
        if (null != this.delegate) {
            this.delegate.rollback();
        }
    }

    @Override
    public void setTransactionIsolation(int level) throws Exception {
        if (null != this.delegate) {
            this.delegate.setTransactionIsolation(level);
        }
    }

    /**
     * Catalog listing requires a delegate. Without one it throws an "Invalid object name" error
     * with "Catalog" as the argument rather than returning an empty array.
     */
    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        CatalogInfo[] catalogs = null;
        if (null != this.delegate) {
            catalogs = this.delegate.getCatalogs();
        } else {
            throw ErrorFactory.error("Invalid object name '{0}'.", new Object[]{"Catalog"});
        }
        return catalogs;
    }

    /**
     * Like getCatalogs, schema listing has no scripted source and throws "Invalid object name"
     * with "Schema" when there is no delegate.
     */
    @Override
    public CatalogSchema[] getSchemas(String catalog) throws Exception {
        CatalogSchema[] schemas = null;
        if (null != this.delegate) {
            schemas = this.delegate.getSchemas(catalog);
        } else {
            throw ErrorFactory.error("Invalid object name '{0}'.", new Object[]{"Schema"});
        }
        return schemas;
    }

    /**
     * The delegate answers alone only when the features report supported and a delegate exists.
     * Otherwise getScriptedTables builds the list, and that list still merges in delegate tables.
     */
    @Override
    public TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
        TableInfo[] tables;
        if (this.settings.getFeatures().isSupported() && null != this.delegate) {
            tables = this.delegate.getTables(catalog, schema, table, tableTypes);
        } else {
            tables = this.getScriptedTables(catalog, schema, table, tableTypes);
        }
        return tables;
    }

    /**
     * Column lookup with three outcomes: delegate only; scripted columns for one table, returned
     * without delegate merging; or scripted columns of all tables merged with delegate columns.
     */
    @Override
    public ColumnMeta[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        // Same shortcut as getTables: with features supported and a delegate present, scripts are
        // not consulted.
        if (this.settings.getFeatures().isSupported() && null != this.delegate) {
            return this.delegate.getColumns(catalog, schema, table, column);
        }
        // An empty GenerateSchemaFiles value, or the _ignore_generateschemafiles flag, is treated
        // as "Never", which disables the suspend step below.
        String generateSchemaFiles = this.settings.getValue("GenerateSchemaFiles");
        boolean ignoreGenerateSchemaFiles = this.settings.getBoolean("_ignore_generateschemafiles", false);
        if (StringUtil.isNullOrEmpty(generateSchemaFiles) || ignoreGenerateSchemaFiles) {
            generateSchemaFiles = "Never";
        }

        boolean locked = false;
        // While schema files may be generated and one is active, it is suspended during the
        // lookup. locked records that resume is owed, and the finally block resumes it even if
        // describing a script throws.
        if (!StringUtil.isEqual("Never", generateSchemaFiles) && null != this.getSchemaFile().getActive()) {
            this.getSchemaFile().suspend();
            locked = true;
        }

        List<ColumnMeta> columns = null;
        Hashtable<String, ColumnMeta> knownColumns = null;

        try {
            // Mask of script sources allowed for resolving files; see getEnabledScriptTypes.
            int scriptTypes = this.getEnabledScriptTypes();
            // A null table means every table. That path does work only when the QueryFullMetadata
            // setting array contains "Columns"; otherwise columns stays null and the method falls
            // through to the delegate.
            if (table == null) {
                if (StringUtil.indexOf((String[]) this.settings.getSetting(ConnectionConfig.QueryFullMetadata), "Columns") > -1) {
                    RsbEngine engine = this.getPageHelper();
                    columns = new ArrayList<>();
                    for (ProfileSettings entry : (List<ProfileSettings>) engine.listObjects()) {
                        String fileName = entry.getValue("rsb:filename");
                        // Only table scripts (.rsd, compared case-insensitively) carry column
                        // definitions; other listed files are skipped.
                        if (!StringUtil.endsWith(fileName, ".rsd", true)) {
                            continue;
                        }
                        ScriptFile file = engine.resolveFileWithFlags(fileName, scriptTypes);
                        if (null != file && !this.isInternalFile(file)) {
                            List<ProfileSettings> definitions = engine.describeObject(file);
                            if (null != definitions && definitions.size() > 0
                                    && !StringUtil.toBoolean(definitions.get(0).getValue("other:isinternal"), false)) {
                                String scriptCatalog = definitions.get(0).getValue("other:catalog");
                                String scriptSchema = definitions.get(0).getValue("other:schema");
                                String tableName = definitions.get(0).getValue("info:name");
                                // A script is skipped only when the requested value and the
                                // script's value are both non-empty and differ, checked for
                                // catalog and then schema. For example, requested catalog "Sales"
                                // with script catalog "" is kept; "Sales" against "Hr" is skipped.
                                if (!StringUtil.isNullOrEmpty(catalog) && !StringUtil.isNullOrEmpty(scriptCatalog) && !StringUtil.equalsIgnoreCase(catalog, scriptCatalog)
                                        || !StringUtil.isNullOrEmpty(schema) && !StringUtil.isNullOrEmpty(scriptSchema) && !StringUtil.equalsIgnoreCase(schema, scriptSchema)) {
                                    continue;
                                }
                                // Columns from every matching script accumulate in one list, each
                                // script's ordinals starting again at zero.
                                this.appendColumns(scriptCatalog, scriptSchema, tableName, definitions, columns);
                                // knownColumns is rebuilt from the whole accumulated list after
                                // each script, so at the end it holds keys for all scripted
                                // columns. It stays null when no script produced a column.
                                if (columns.size() > 0) {
                                    knownColumns = new Hashtable<>();
                                    for (ColumnMeta meta : columns) {
                                        knownColumns.put(columnKey(meta), meta);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // A named table resolves to "<table>.rsd"; for example "Orders" becomes
                // "Orders.rsd".
                StringBuilder builder = new StringBuilder();
                builder.append(table).append(".").append("rsd");
                RsbEngine engine = this.getPageHelper();
                ScriptFile file = engine.resolveFileWithFlags(builder.toString(), scriptTypes);
                if (null != file && !this.isInternalFile(file)) {
                    List<ProfileSettings> definitions = engine.describeObject(file);
                    if (null != definitions && definitions.size() > 0 && !StringUtil.toBoolean(definitions.get(0).getValue("other:isinternal"), false)) {
                        String scriptCatalog = definitions.get(0).getValue("other:catalog");
                        String scriptSchema = definitions.get(0).getValue("other:schema");
                        // A script without a schema takes the requested schema, so the schema test
                        // below passes and the returned columns carry the caller's schema.
                        if (StringUtil.isNullOrEmpty(scriptSchema)) {
                            scriptSchema = schema;
                        }

                        // Same empty-matches-anything rule as the all-tables path. On a match the
                        // scripted columns are returned at once; the delegate is not asked, and
                        // the finally block still resumes the schema file.
                        if ((StringUtil.isNullOrEmpty(catalog) || StringUtil.isNullOrEmpty(scriptCatalog) || StringUtil.equalsIgnoreCase(catalog, scriptCatalog)) && (StringUtil.isNullOrEmpty(schema) || StringUtil.isNullOrEmpty(scriptSchema) || StringUtil.equalsIgnoreCase(schema, scriptSchema))) {
                            List<ColumnMeta> result = new ArrayList<>();
                            this.appendColumns(scriptCatalog, scriptSchema, table, definitions, result);
                            return result.toArray(new ColumnMeta[result.size()]);
                        }
                    }
                }
            }
        } finally {
            if (locked) {
                this.getSchemaFile().resume();
            }
        }

        // Reached for the all-tables path, or when the named table had no matching script; the
        // delegate is asked with the original arguments, including column.
        ColumnMeta[] delegated = null;
        if (null != this.delegate) {
            delegated = this.delegate.getColumns(catalog, schema, table, column);
        }

        // When scripts produced columns, delegate columns are appended unless their lowercased
        // catalog.schema.table.column key is already known. Duplicates inside the delegate's own
        // array are not removed.
        if (null != columns && columns.size() > 0) {
            if (null != delegated && delegated.length > 0) {
                for (ColumnMeta meta : delegated) {
                    if (null != knownColumns) {
                        if (!knownColumns.containsKey(columnKey(meta))) {
                            columns.add(meta);
                        }
                    } else {
                        columns.add(meta);
                    }
                }
            }
            return columns.toArray(new ColumnMeta[columns.size()]);
        }
        // With no scripted columns, the delegate's array is returned as is, or an empty array when
        // there is no delegate, so callers never get null here.
        return null == delegated ? new ColumnMeta[0] : delegated;
    }

    /**
     * Scripts define no primary keys; without a delegate this returns null, not an empty array, so
     * callers must test for null.
     */
    @Override
    public PrimaryKey[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        PrimaryKey[] keys = null;
        if (null != this.delegate) {
            keys = this.delegate.getPrimaryKeys(catalog, schema, table);
        }
        return keys;
    }

    /**
     * As with primary keys, the result is null when there is no delegate.
     */
    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        IndexInfo[] indexes = null;
        if (null != this.delegate) {
            indexes = this.delegate.getIndexes(catalog, schema, table);
        }
        return indexes;
    }

    /**
     * Unlike keys and indexes, a missing delegate yields an empty array.
     */
    @Override
    public TablePrivilege[] getTablePrivileges(String catalog, String schema, String table) throws Exception {
        TablePrivilege[] privileges = null;
        if (null != this.delegate) {
            privileges = this.delegate.getTablePrivileges(catalog, schema, table);
        } else {
            privileges = new TablePrivilege[0];
        }
        return privileges;
    }

    /**
     * Lists each .rsb script as a procedure, once per matching catalog/schema pair, and then
     * appends delegate procedures without deduplication.
     */
    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        ProcedureList procedures = new ProcedureList();
        CatalogSchema[] catalogSchemas = null;
        // When the connection's server info reports disabled, no scripts are read and only
        // delegate procedures are returned.
        if (!this.connection.getServerInfo().isDisabled()) {
            RsbEngine engine = this.getPageHelper();
            List<ProfileSettings> entries = (List<ProfileSettings>) engine.listObjects();
            int scriptTypes = this.getEnabledScriptTypes();
            // When set, and the caller passes both catalog and schema, each procedure is reported
            // once under exactly those names instead of once per resolved pair.
            boolean useInputCatalogAndSchema = this.settings.getBoolean(ConnectionConfig.UseInputCatAndScheInProcedures, false);
            for (ProfileSettings entry : entries) {
                String fileName = entry.getValue("rsb:filename");
                // Only .rsb files are procedures; .rsd files are tables and are skipped.
                if (!StringUtil.endsWith(fileName, ".rsb", true)) {
                    continue;
                }
                ScriptFile file = engine.resolveFileWithFlags(fileName, scriptTypes);
                if (file != null) {
                    ScriptObject scriptObject = engine.buildCommand(file).rootElement.getObject();
                    if (scriptObject != null) {
                        String name;
                        // For files of type 2 the name comes from the script object with spaces
                        // removed, so "Get Orders" becomes "GetOrders". Other files use the file
                        // name without its extension, so "GetOrders.rsb" becomes "GetOrders".
                        if (2 == file.type) {
                            name = scriptObject.name.replace(" ", "");
                        } else {
                            name = this.stripExtension(fileName);
                        }

                        boolean hidden = this.isHidden(scriptObject);
                        List properties = new ArrayList<>();
                        // Every scripted procedure carries IsCDataProvided=true;
                        // StoredProcedureType is added only when the script sets it.
                        this.putPair(properties, "IsCDataProvided", "true");
                        String procedureType = this.getProperty(scriptObject, "StoredProcedureType");
                        if (!StringUtil.isNullOrEmpty(procedureType)) {
                            this.putPair(properties, "StoredProcedureType", procedureType);
                        }

                        // WildcardOutput is set when a non-summary definition of type output is
                        // named "*". The scan stops at the first such definition, so the pair is
                        // added at most once.
                        for (ProfileSettings definition : (List<ProfileSettings>) engine.describeObject(file)) {
                            String type = definition.getValue("info:type");
                            if ((type == null || !type.equalsIgnoreCase("summary"))
                                    && (StringUtil.equalsIgnoreCase(type, "output") && "*".equals(definition.getValue("info:name")))) {
                                this.putPair(properties, "WildcardOutput", "true");
                                break;
                            }
                        }

                        boolean nameMatches = true;
                        // A null procedure filter matches all; otherwise the derived name must
                        // equal it, ignoring case.
                        if (procedure != null && !StringUtil.equalsIgnoreCase(procedure, name)) {
                            nameMatches = false;
                        }

                        // An empty description is passed as null rather than as an empty string.
                        String description = StringUtil.isNullOrEmpty(scriptObject.description) ? null : scriptObject.description;
                        if (useInputCatalogAndSchema && !StringUtil.isNullOrEmpty(catalog) && !StringUtil.isNullOrEmpty(schema)) {
                            if (nameMatches) {
                                procedures.add(new ProcedureInfo(catalog, schema, name, "PROCEDURE", hidden, description, properties));
                            }
                        } else {
                            // Pairs are resolved once per call and reused for every script. With
                            // two resolved schemas, for example, each procedure appears twice. An
                            // empty result means no procedure is listed for that script.
                            if (catalogSchemas == null) {
                                catalogSchemas = this.resolveCatalogSchemas(catalog, schema);
                            }

                            for (CatalogSchema catalogSchema : catalogSchemas) {
                                String procedureCatalog = catalogSchema.getCatalog();
                                String procedureSchema = catalogSchema.getSchema();
                                if (nameMatches) {
                                    procedures.add(new ProcedureInfo(procedureCatalog, procedureSchema, name, "PROCEDURE", hidden, description, properties));
                                }
                            }
                        }
                    }
                }
            }
            // finish runs only on the scripted path; getList is read after it.
            procedures.finish();
        }

        // Delegate procedures are appended as they are, without the key check used for tables and
        // columns, so a name defined in both sources appears twice.
        List result = procedures.getList();
        if (null != this.delegate) {
            ProcedureInfo[] delegated = this.delegate.getProcedures(catalog, schema, procedure);
            if (null != delegated) {
                for (ProcedureInfo info : delegated) {
                    result.add(info);
                }
            }
        }
        return (ProcedureInfo[]) result.toArray(new ProcedureInfo[result.size()]);
    }

    /**
     * Parameters are looked up in stages: a built-in .rsb by name first, then scripts under the
     * enabled mask, and the delegate last.
     */
    @Override
    public ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
        List<ProcedureParameter> parameters = new ArrayList<>();
        RsbEngine engine = this.getPageHelper();
        // A valid name is first resolved as "<procedure>.rsb" with mask 2 alone, regardless of the
        // enabled script types. If the script is described, its parameters are returned
        // immediately.
        if (TypeUtil.isValidName(procedure)) {
            StringBuilder builder = new StringBuilder();
            builder.append(procedure).append(".").append("rsb");
            ScriptFile file = engine.resolveFileWithFlags(builder.toString(), 2);
            if (null != file) {
                List<ProfileSettings> definitions = engine.describeObject(file);
                if (null != definitions) {
                    this.appendParameters(catalog, schema, procedure, definitions, parameters);
                    return parameters.toArray(new ProcedureParameter[parameters.size()]);
                }
            }
        }

        // The second stage uses the full enabled mask, so file and customized scripts are reached
        // when the mask-2 lookup found nothing.
        int scriptTypes = this.getEnabledScriptTypes();
        // A null procedure collects parameters of every non-hidden .rsb script, repeated for each
        // catalog/schema pair from resolveCatalogSchemas.
        if (procedure == null) {
            for (ProfileSettings entry : (List<ProfileSettings>) engine.listObjects()) {
                String fileName = entry.getValue("rsb:filename");
                if (!StringUtil.endsWith(fileName, ".rsb", true)) {
                    continue;
                }
                ScriptFile file = engine.resolveFileWithFlags(fileName, scriptTypes);
                if (file != null) {
                    ScriptObject scriptObject = engine.buildCommand(file).rootElement.getObject();
                    // A script without a script object yields an empty name for type-2 files;
                    // isHidden treats such a script as visible.
                    String objectName = scriptObject != null ? scriptObject.name : "";
                    String name;
                    if (2 == file.type) {
                        name = objectName.replace(" ", "");
                    } else {
                        name = this.stripExtension(fileName);
                    }

                    if (this.isHidden(scriptObject)) {
                        continue;
                    }
                    List<ProfileSettings> definitions = engine.describeObject(file);
                    // Pairs are resolved again for each script; if none match, that script
                    // contributes no parameters.
                    CatalogSchema[] catalogSchemas = this.resolveCatalogSchemas(catalog, schema);
                    if (null != definitions) {
                        for (CatalogSchema catalogSchema : catalogSchemas) {
                            this.appendParameters(catalogSchema.getCatalog(), catalogSchema.getSchema(), name, definitions, parameters);
                        }
                    }
                }
            }
        } else {
            // A named procedure is retried with the enabled mask, covering names that failed
            // isValidName or were not found under mask 2. The caller's catalog and schema are
            // passed through, and appendParameters replaces them with defaults when needed.
            StringBuilder builder = new StringBuilder();
            builder.append(procedure).append(".").append("rsb");
            ScriptFile file = engine.resolveFileWithFlags(builder.toString(), scriptTypes);
            if (null != file) {
                List<ProfileSettings> definitions = engine.describeObject(file);
                if (null != definitions) {
                    this.appendParameters(catalog, schema, procedure, definitions, parameters);
                    return parameters.toArray(new ProcedureParameter[parameters.size()]);
                }
            }
        }

        // Reached when no script answered; the delegate is asked with the original arguments.
        ProcedureParameter[] delegated = null;
        if (null != this.delegate) {
            delegated = this.delegate.getProcedureParameters(catalog, schema, procedure);
        }

        // parameters is never null here. When scripts added entries, delegate parameters are
        // appended without deduplication; otherwise the delegate's array, or an empty array, is
        // returned.
        if (null != parameters && parameters.size() > 0) {
            if (null != delegated && delegated.length > 0) {
                for (ProcedureParameter info : delegated) {
                    parameters.add(info);
                }
            }
            return parameters.toArray(new ProcedureParameter[parameters.size()]);
        }
        return null == delegated ? new ProcedureParameter[0] : delegated;
    }

    /**
     * Scripts define no functions, so functions come only from the delegate, with an empty array
     * when there is none.
     */
    @Override
    public ProcedureInfo[] getFunctions(String catalog, String schema, String function) throws Exception {
        ProcedureInfo[] functions = null;
        if (null != this.delegate) {
            functions = this.delegate.getFunctions(catalog, schema, function);
        } else {
            functions = new ProcedureInfo[0];
        }
        return functions;
    }

    /**
     * Function columns likewise come only from the delegate, with an empty array otherwise.
     */
    @Override
    public ProcedureParameter[] getFunctionColumns(String catalog, String schema, String function) throws Exception {
        ProcedureParameter[] columns = null;
        if (null != this.delegate) {
            columns = this.delegate.getFunctionColumns(catalog, schema, function);
        } else {
            columns = new ProcedureParameter[0];
        }
        return columns;
    }

    /**
     * Runs a query through a script when one matches, otherwise through the delegate, and
     * otherwise raises a "not valid" error naming the object.
     */
    @Override
    public ResultSetSource execute(StatementContext request, QueryParameters params, int flags) throws Exception {
        ParsedQuery ref = request.getQuery();
        SqlStatement schemaRef = ref.getStatement();
        // When parsing produced no statement but did record errors, the first error is raised
        // before anything else runs.
        if (schemaRef == null && ref.getErrors() != null) {
            throw ErrorFactory.create("", ref.getErrors().get(0));
        }
        // Parameter validation is skipped for schema-only requests, in read-only mode, and when
        // AllowUserVariables is on.
        if (!ExecuteFlags.isSchemaOnly(flags)) {
            if (!this.settings.isReadOnlyMode() && !this.settings.getBoolean("AllowUserVariables", false)) {
                HttpUtil.validateParams(schemaRef, params, this.settings.getTimeout());
            }
        }

        // Resolves and caches script info on the parsed query; null means no matching script.
        ProfileSettings scriptInfo = this.findScriptInfo(ref);
        if (scriptInfo != null) {
            // The methods declared by the script, turned into a bit mask, are checked against the
            // statement before anything runs.
            this.checkTableCapability(schemaRef, this.parseHttpMethods(scriptInfo.getValue("rsb:methods")));
            String scriptType = scriptInfo.getValue("info:scripttype");
            boolean runScript = true;
            // A .rsd script that declares no methods is not executed. Its set: values are copied
            // into the query's properties, and control falls through to the delegate or the error
            // checks below.
            if (StringUtil.equalsIgnoreCase("rsd", scriptType) && StringUtil.isNullOrEmpty(scriptInfo.getValue("rsb:methods"))) {
                try {
                    Hashtable properties = ref.getProperties();
                    // A key such as "set:pagesize" is stored under "pagesize"; the text after the
                    // first colon is kept.
                    for (String key : scriptInfo.getNames("set:*")) {
                        String name = key;
                        int separator = key.indexOf(":");
                        if (separator != -1) {
                            name = key.substring(separator + 1);
                        }

                        Object value;
                        // Keys with several values become a String array, so two values under
                        // set:fields give a String[2]; single values stay a String.
                        int count = scriptInfo.getValueCount(key);
                        if (count > 1) {
                            String[] values = new String[count];
                            for (int index = 0; index < count; ++index) {
                                values[index] = scriptInfo.getIndexedValue(key, index);
                            }
                            value = values;
                        } else {
                            value = scriptInfo.getValue(key);
                        }

                        properties.put(name, value);
                    }
                } catch (Exception e) {
                    // failures while copying the set: values are ignored
                }

                runScript = false;
            }

            if (runScript) {
                Hashtable inputs;
                // HTTP-style queries that are not stored procedures run with an empty input table.
                if (HttpUtil.matches(this.settings, ref) && !HttpUtil.isStoredProcedure(ref, this.settings)) {
                    inputs = new Hashtable<>();
                } else if (ref.getType() == 4 || schemaRef.isProcedureCall()) {
                    ProcedureParameters procedureParameters = null;
                    if (request instanceof QueryStatement) {
                        CreateStatementBase statement = ((QueryStatement) request).getStatement();
                        if (statement != null && statement instanceof ExecProcedure) {
                            procedureParameters = ((ExecProcedure) statement).getParameters();
                            if (this.settings.getBoolean("ValidateStoredProcedureParameters", true)) {
                                validateParameters(procedureParameters, (ExecProcedure) ((QueryStatement) request).getStatement(), params);
                            }
                        }
                    }

                    // The declared parameters may still be null here, when the request is not a
                    // QueryStatement over an ExecProcedure.
                    inputs = this.buildParameters(ref, params, procedureParameters);
                } else {
                    // Other statements build inputs through InputArgumentBuilder; the flag is set
                    // only when RequiresInputArgs is false.
                    InputArgumentBuilder executor;
                    if (this.settings.getBoolean(ConnectionConfig.RequiresInputArgs, false)) {
                        executor = new InputArgumentBuilder(this.settings);
                    } else {
                        executor = new InputArgumentBuilder(this.settings);
                        executor.setFlag(true);
                    }

                    inputs = executor.build(ref, params);
                }

                // The script name recorded by findScriptInfo, such as "Orders.rsd", selects the
                // script the inherited executor runs.
                return super.executeQuery(request, ref, params, flags, scriptInfo.getValue("info:scriptname"), inputs);
            }
        }

        // The delegate handles queries without a runnable script.
        if (null != this.delegate) {
            return this.delegate.execute(request, params, flags);
        }

        // With no delegate and no script, a stored procedure call fails with a procedure-specific
        // message, but only while ValidateStoredProcedureParameters is on.
        if (HttpUtil.isStoredProcedure(ref, this.settings) && this.settings.getBoolean("ValidateStoredProcedureParameters", true)) {
            String name = getObjectName(ref, ref.getType());
            throw ErrorFactory.error("<{0}> is not a valid stored procedure.", new Object[]{name});
        }

        // An unknown name gives "is not a valid table"; an empty name gives the generic "The table
        // is invalid."
        if (scriptInfo == null) {
            String name = getObjectName(ref, ref.getType());
            if (StringUtil.isNullOrEmpty(name)) {
                throw ErrorFactory.error("The table is invalid.");
            }

            throw ErrorFactory.error("<{0}> is not a valid table.", new Object[]{name});
        }

        // Reached only when a script was found but not run (a .rsd with no methods), no delegate
        // exists and the query is not a validated stored procedure.
        return null;
    }

    /**
     * Cache handling belongs to the delegate; with no delegate, this and the next two calls do
     * nothing.
     */
    @Override
    public void clearMetadataCache() throws Exception {
        if (null != this.delegate) {
            this.delegate.clearMetadataCache();
        }
    }

    @Override
    public void closeMetadata() throws Exception {
        if (null != this.delegate) {
            this.delegate.closeMetadata();
        }
    }

    @Override
    public void reloadMetadata() throws Exception {
        if (null != this.delegate) {
            this.delegate.reloadMetadata();
        }
    }

    /**
     * Wraps the parsed query in a new QueryStatement so it goes through the same pseudo-table
     * check as getTableMeta.
     */
    @Override
    public TableMetaData describeTable(ParsedQuery ref) throws Exception {
        return this.getTableMeta(new QueryStatement(this.settings, ref));
    }

    /**
     * Scripts flagged other:ispseudotable get an empty result with state None. Everything else
     * goes to the metadata provider from settings, not to this.delegate.
     */
    @Override
    public TableMetaData getTableMeta(StatementContext request) throws Exception {
        ProfileSettings scriptInfo = this.findScriptInfo(request.getQuery());
        if (scriptInfo != null && StringUtil.toBoolean(scriptInfo.getValue("other:ispseudotable"), false)) {
            return new EmptyMetaResult(CompletionState.None);
        }
        return this.settings.getMetadataProvider().getTableMeta(request);
    }

    /**
     * An empty result with state None is returned when settings supply no metadata provider.
     */
    @Override
    public TableMetaData getObjectMeta(ParsedQuery ref) throws Exception {
        MetadataProvider provider = this.settings.getMetadataProvider();
        return provider != null ? provider.getObjectMeta(ref) : new EmptyMetaResult(CompletionState.None);
    }

    /**
     * No buffers are held here, and nothing is forwarded.
     */
    @Override
    public void flushBuffers() throws Exception {
    }

    /**
     * The filter reaches the delegate only when it implements FilterAware; otherwise, and with no
     * delegate, it is ignored.
     */
    @Override
    public void setSchemaFilter(String filter) throws Exception {
        if (this.delegate instanceof FilterAware) {
            ((FilterAware) this.delegate).setSchemaFilter(filter);
        }
    }

    /**
     * Runs the built-in ClearCache.rsb, resolved with mask 2 only, with empty inputs. Anything
     * collected in the fresh ResultCollector is discarded. Nothing happens when the script is
     * absent.
     */
    @Override
    public void clearCache() throws Exception {
        RsbEngine engine = this.getPageHelper();
        ScriptFile file = engine.resolveFileWithFlags("ClearCache.rsb", 2);
        if (file != null) {
            Hashtable inputs = new Hashtable<>();
            ResultCollector context = new ResultCollector();
            engine.runCommand(engine.execute(QueryRequest.of("ClearCache", inputs), context), file);
        }
    }

    /**
     * Returns null in this class, so findScriptInfo falls back to getObjectName. Subclasses may
     * override it to map a statement target to a script name.
     */
    protected String getSchemaName(Schema schema) {
        return null;
    }

    /**
     * Setting a schema has no effect here.
     */
    @Override
    public void setSchema(Schema schema) throws Exception {
    }

    /**
     * A plain text check on the raw script content: only the exact text other:isinternal="true"
     * matches. Null or empty content counts as not internal.
     */
    private boolean isInternalFile(ScriptFile file) {
        if (StringUtil.isNullOrEmpty(file.content)) {
            return false;
        } else {
            return file.content.contains("other:isinternal=\"true\"");
        }
    }

    /**
     * Finds the script behind a parsed query and memoizes it in the query's properties, so later
     * calls on the same query reuse the result without resolving files again.
     */
    private ProfileSettings findScriptInfo(ParsedQuery ref) throws Exception {
        ProfileSettings scriptInfo = null;
        Hashtable properties = ref.getProperties();
        // A cached entry wins, even over a changed statement on the same query object. A null
        // result is never cached, so misses are resolved again on each call.
        if (properties != null && properties.containsKey("@scriptinfo")) {
            scriptInfo = (ProfileSettings) properties.get("@scriptinfo");
        } else {
            SqlStatement schemaRef = ref.getStatement();
            int type = ref.getType();
            String schemaName = null;
            if (schemaRef.getTarget() != null) {
                schemaName = this.getSchemaName(schemaRef.getTarget());
            }

            // The schema-name hook, when it returns a value, replaces the object name taken from
            // the query.
            String name = schemaName == null ? getObjectName(ref, type) : schemaName;
            // plain table lookups use .rsd scripts, everything else .rsb
            boolean isTableScript = type == 1 && !schemaRef.isProcedureCall().booleanValue();
            // For example, a plain lookup of Orders resolves "Orders.rsd", while a procedure call
            // named Orders resolves "Orders.rsb".
            String scriptName = name + "." + (isTableScript ? "rsd" : "rsb");
            RsbEngine engine = this.getPageHelper();
            ScriptFile file = engine.resolveFileWithFlags(scriptName, this.getEnabledScriptTypes());
            if (file != null) {
                // Only table scripts are parsed into full info with rsb:, other: and set: keys.
                // Procedure scripts get an empty ProfileSettings, so the catalog and schema checks
                // below never reject them.
                if (isTableScript) {
                    ScriptParser command = engine.buildCommand(file);
                    if (command != null) {
                        scriptInfo = buildScriptInfo(command);
                    }
                } else {
                    scriptInfo = new ProfileSettings();
                }

                // A script that declares a catalog is dropped when the statement target names a
                // different one, ignoring case; the schema is checked the same way. An empty value
                // on either side counts as a match.
                if (!StringUtil.isNullOrEmpty(scriptInfo.getValue("other:catalog")) && !StringUtil.isNullOrEmpty(schemaRef.getTarget().getCatalog()) && !StringUtil.equalsIgnoreCase(scriptInfo.getValue("other:catalog"), schemaRef.getTarget().getCatalog())) {
                    scriptInfo = null;
                } else if (!StringUtil.isNullOrEmpty(scriptInfo.getValue("other:schema")) && !StringUtil.isNullOrEmpty(schemaRef.getTarget().getSchema()) && !StringUtil.equalsIgnoreCase(scriptInfo.getValue("other:schema"), schemaRef.getTarget().getSchema())) {
                    scriptInfo = null;
                }
            }

            if (scriptInfo != null) {
                // execute reads these two keys to choose the script to run and to tell .rsd from
                // .rsb.
                scriptInfo.setValue("info:scriptname", scriptName);
                scriptInfo.setValue("info:scripttype", isTableScript ? "rsd" : "rsb");
                // A query without a property table gets a new one, so the cache entry has
                // somewhere to live.
                if (properties == null) {
                    properties = new Hashtable<>();
                    ref.setProperties(properties);
                }

                properties.put("@scriptinfo", scriptInfo);
            }
        }

        return scriptInfo;
    }

    /**
     * Turns a script's definition rows into ColumnMeta entries appended to columns. Ordinals start
     * at 0 for each call and increase only for columns actually added.
     */
    private void appendColumns(String catalog, String schema, String table, List<ProfileSettings> definitions, List<ColumnMeta> columns) throws ConfigException {
        int ordinal = 0;
        // version stays -1 until a summary row is met, so columns listed before the summary use
        // the legacy type mapping.
        int version = -1;
        boolean normalizeSchema = this.settings.getBoolean("Normalizeschema", false);
        TypeMapper typeMapper = this.settings.getTypeMapper();
        boolean isView = false;

        for (int index = 0; index < definitions.size(); ++index) {
            ProfileSettings definition = definitions.get(index);
            boolean isInput = false;
            // Every definition must carry info:type; the comparison uses the upper-cased value.
            String type = definition.getValue("info:type").toUpperCase();
            if (type.equals("SUMMARY")) {
                // The version is read from the first definition, not from the current summary row;
                // a missing or unparsable value gives -1.
                version = StringUtil.parseInt(definitions.get(0).getValue("other:version"), -1);
                // A summary whose methods resolve to VIEW makes every later column read-only;
                // resolveObjectType throws for methods without GET.
                if (StringUtil.equalsIgnoreCase("VIEW", resolveObjectType(definition.getValue("info:methods")))) {
                    isView = true;
                }
            } else if (type.equals("OUTPUT") || type.equals("DATA") || type.equals("INPUT")) {
                if (type.equals("INPUT")) {
                    isInput = true;
                }

                String name = definition.getValue("info:name");
                // The rows@next entry is skipped and never becomes a column.
                if (!name.equalsIgnoreCase("rows@next")) {
                    String dataType = definition.getValue("info:datatype");
                    if (StringUtil.isNullOrEmpty(dataType)) {
                        // A column without info:datatype is treated as string.
                        dataType = "string";
                    }

                    String references = definition.getValue("info:references");
                    boolean hasReferences = !StringUtil.isNullOrEmpty(references);
                    boolean isKey = StringUtil.toBoolean(definition.getValue("info:iskey"), false);
                    boolean isReadOnly = isView || StringUtil.toBoolean(definition.getValue("info:isreadonly"), false);
                    // Nullability defaults to the opposite of iskey, so a key column with no
                    // info:isnullable is non-nullable.
                    boolean isNullable = StringUtil.toBoolean(definition.getValue("info:isnullable"), !isKey);
                    boolean isGenerated = StringUtil.toBoolean(definition.getValue("info:isdbgenerated"), false);
                    String description = definition.getValue("info:description");
                    if (description == null || description.length() <= 0) {
                        // An empty description falls back to the column name.
                        description = name;
                    }

                    // A null result from filterIgnoredType sends the column down the branch that
                    // exposes it as string.
                    String columnType = this.filterIgnoredType(dataType);
                    int size;
                    String columnSize = definition.getValue("info:columnsize");
                    // longvarchar columns take defaultLongVarcharSize whatever info:columnsize
                    // says. A missing size becomes -1, and an unparsable one also becomes -1.
                    if (StringUtil.equalsIgnoreCase("longvarchar", dataType)) {
                        size = this.defaultLongVarcharSize;
                    } else if (columnSize == null) {
                        size = -1;
                    } else {
                        size = StringUtil.parseInt(columnSize, -1);
                    }

                    int displaySize;
                    int precision;
                    int scale;
                    int sqlType;
                    // The mapper still resolves the original type to get a display size, but the
                    // column itself is reported as string with sqlType 12 and precision and scale
                    // 0.
                    if (columnType == null) {
                        int typeCode = SqlTypes.fromName(dataType);

                        ColumnType resolved;
                        try {
                            // Scripts at version 20 or above use resolveType; older or unversioned
                            // ones use resolveLegacyType. For example, version "19" or no version
                            // at all goes to the legacy path. Key or referencing columns are
                            // flagged to the mapper in both cases.
                            if (version >= 20) {
                                resolved = typeMapper.resolveType(typeCode, Integer.valueOf(size), definition.getValue("info:precision"), definition.getValue("info:scale"), isKey || hasReferences);
                            } else {
                                resolved = typeMapper.resolveLegacyType(typeCode, Integer.valueOf(size), definition.getValue("info:precision"), definition.getValue("info:scale"), isKey || hasReferences);
                            }
                        } catch (Exception e) {
                            // Mapper failures are rethrown wrapped, which stops the whole column
                            // listing for this script.
                            throw ErrorFactory.wrap(e);
                        }

                        precision = 0;
                        scale = 0;
                        columnType = "string";
                        displaySize = typeMapper.adjustColumnSize(typeCode, resolved.columnSize, resolved.scale, columnType, isKey || hasReferences);
                        sqlType = 12;
                    } else {
                        // The code for the mapped type name drives the mapper; display size,
                        // precision and scale come straight from its result.
                        sqlType = SqlTypes.fromName(columnType);

                        ColumnType resolved;
                        try {
                            if (version >= 20) {
                                resolved = typeMapper.resolveType(sqlType, Integer.valueOf(size), definition.getValue("info:precision"), definition.getValue("info:scale"), isKey || hasReferences);
                            } else {
                                resolved = typeMapper.resolveLegacyType(sqlType, Integer.valueOf(size), definition.getValue("info:precision"), definition.getValue("info:scale"), isKey || hasReferences);
                            }
                        } catch (Exception e) {
                            throw ErrorFactory.wrap(e);
                        }

                        displaySize = resolved.columnSize;
                        precision = resolved.precision;
                        scale = resolved.scale;
                    }

                    // With Normalizeschema on, a column whose info:normalized is explicitly false
                    // is dropped after its type has been resolved. A missing value keeps the
                    // column, and because the ordinal is not incremented, numbering stays
                    // contiguous.
                    if (normalizeSchema) {
                        String normalized = definition.getValue("info:normalized");
                        if (!StringUtil.isNullOrEmpty(normalized) && !StringUtil.toBoolean(normalized, true)) {
                            continue;
                        }
                    }

                    // When the settings ask for upper-case names, only the column name is
                    // upper-cased; catalog, schema and table keep their case.
                    if (this.settings.isUpperCaseNames()) {
                        name = name.toUpperCase();
                    }

                    List properties = new ArrayList<>();
                    this.putPair(properties, "IsStandardColumn", "true");
                    // The upper-cased row type (OUTPUT, DATA or INPUT) is recorded, and INPUT rows
                    // are also marked as pseudo columns.
                    this.putPair(properties, "info:type", type);
                    if (isInput) {
                        this.putPair(properties, "IsPseudoColumn", "true");
                    }

                    String other = definition.getValue("info:other");
                    if (other != null) {
                        this.putPair(properties, "other", other);
                    }

                    String alias = definition.getValue("info:alias");
                    if (alias != null) {
                        this.putPair(properties, "alias", alias);
                    }

                    String required = definition.getValue("info:required");
                    if (required != null) {
                        this.putPair(properties, "required", required);
                    }

                    // Must run before isIgnoredColumnProperty, which reads the static array.
                    initIgnoredColumnProperties();
                    // Copies each remaining info: key into the properties list, joining multiple
                    // values with commas; for example two info:values entries "a" and "b" give
                    // "a,b". info:other, info:alias and info:required are not in the ignored list,
                    // so they appear under their short names above and again under their full
                    // info: names.
                    String[] infoNames = definition.getNames("info:*");
                    for (int i = 0; i < infoNames.length; ++i) {
                        if (!isIgnoredColumnProperty(infoNames[i])) {
                            int count = definition.getValueCount(infoNames[i]);
                            String value;
                            if (count > 1) {
                                StringBuilder builder = new StringBuilder();
                                for (int j = 0; j < count; ++j) {
                                    if (builder.length() > 0) {
                                        builder.append(",");
                                    }
                                    builder.append(definition.getIndexedValue(infoNames[i], j));
                                }
                                value = builder.toString();
                            } else {
                                value = definition.getValue(infoNames[i]);
                            }

                            this.putPair(properties, infoNames[i], value);
                        }
                    }

                    // All other: keys are copied with their first value only.
                    String[] otherNames = definition.getNames("other:*");
                    for (int i = 0; i < otherNames.length; ++i) {
                        this.putPair(properties, otherNames[i], definition.getValue(otherNames[i]));
                    }

                    // An empty catalog or schema is replaced by the connection default. Because
                    // the parameter itself is reassigned, every later column in this call uses the
                    // same value.
                    if (StringUtil.isNullOrEmpty(catalog)) {
                        catalog = this.settings.getCatalog();
                    }

                    if (StringUtil.isNullOrEmpty(schema)) {
                        schema = this.settings.getSchema();
                    }

                    // typeCode follows the final columnType, which is "string" on the branch where
                    // filterIgnoredType returned null.
                    int typeCode = SqlTypes.fromName(columnType);
                    // Passed as a separate flag to ColumnMeta, true only for key columns that are
                    // also read-only.
                    boolean isKeyReadOnly = isKey && isReadOnly;
                    columns.add(new ColumnMeta(ordinal++, catalog, schema, table, name, sqlType, typeCode, displaySize, precision, scale, isGenerated, isKeyReadOnly, false, isNullable, isReadOnly, isKey, false, description, references, properties));
                }
            }
        }
    }

    /**
     * Removes the text from the last '.' (char code 46) onward, so "Orders.rsd" becomes "Orders".
     * A name whose only dot is at index 0, such as ".rsd", is returned unchanged.
     */
    private String stripExtension(String fileName) {
        int lastDot = fileName.lastIndexOf(46);
        if (lastDot > 0) {
            return fileName.substring(0, lastDot);
        }
        return fileName;
    }

    /**
     * Reads the IsHidden property, matching the key case-insensitively; a missing object or
     * property means visible. If several keys differ only in case, the last one enumerated wins,
     * and Hashtable order is not defined.
     */
    private boolean isHidden(ScriptObject scriptObject) throws ConfigException {
        boolean hidden = false;
        if (scriptObject == null) {
            return hidden;
        }
        if (scriptObject.properties != null && scriptObject.properties.size() > 0) {
            Enumeration keys = scriptObject.properties.keys();

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = (String) scriptObject.properties.get(key);
                if (StringUtil.equalsIgnoreCase("IsHidden", key)) {
                    hidden = StringUtil.toBoolean(value, false);
                }
            }
        }
        return hidden;
    }

    /**
     * Returns the value of the first property whose key matches name case-insensitively, or null.
     * Unlike isHidden, it assumes scriptObject is not null.
     */
    private String getProperty(ScriptObject scriptObject, String name) throws ConfigException {
        if (scriptObject.properties != null && scriptObject.properties.size() > 0) {
            Enumeration keys = scriptObject.properties.keys();

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                if (StringUtil.equalsIgnoreCase(name, key)) {
                    return (String) scriptObject.properties.get(key);
                }
            }
        }
        return null;
    }

    /**
     * Converts a script's definition rows into procedure parameters appended to parameters. The
     * summary row supplies only the procedure name, and every other row becomes one parameter with
     * its own ordinal starting at 0.
     */
    protected void appendParameters(String catalog, String schema, String procedure, List<ProfileSettings> definitions, List<ProcedureParameter> parameters) throws ConfigException {
        String procedureName = procedure;
        int ordinal = 0;

        for (ProfileSettings definition : definitions) {
            String type = definition.getValue("info:type");
            if (type != null && type.equalsIgnoreCase("summary")) {
                // The summary's info:title, with spaces removed, replaces the name passed in for
                // every row after it; for example "Get Orders" becomes "GetOrders".
                procedureName = StringUtil.replace(definition.getValue("info:title"), " ", "");
                continue;
            }

            String name = definition.getValue("info:name");
            String dataType = definition.getValue("info:datatype");
            String description = definition.getValue("info:description");
            String isArray = null;
            boolean isNullable = StringUtil.toBoolean(definition.getValue("info:isnullable"), true);
            boolean isRequired = StringUtil.toBoolean(definition.getValue("info:required"), false);
            boolean isSensitive = StringUtil.toBoolean(definition.getValue("info:issensitive"), false);
            // A trailing '#' marks an array parameter: "ids#" becomes "ids" with IsArray=true. The
            // binding code then lets such a parameter take values more than once and never counts
            // it as required.
            if (name.endsWith("#")) {
                name = name.substring(0, name.length() - 1);
                isArray = "true";
            }

            String columnSize = definition.getValue("info:columnsize");
            if (columnSize == null || columnSize.length() <= 0) {
                // A missing or empty column size defaults to the string "2000".
                columnSize = "2000";
            }

            String direction;
            // input rows are IN. Other rows take other:paramType when present and otherwise
            // RESULT_COLUMN.
            if (StringUtil.isEqual(type, "input")) {
                direction = "IN";
            } else {
                String paramType = definition.getValue("other:paramType");
                direction = StringUtil.isNullOrEmpty(paramType) ? "RESULT_COLUMN" : paramType;
            }

            List properties = new ArrayList<>();
            if (!StringUtil.isNullOrEmpty(isArray)) {
                this.putPair(properties, "IsArray", isArray);
            }

            this.putPair(properties, "IsCDataProvided", "true");
            String streamInput = definition.getValue("info:streaminput");
            if (!StringUtil.isNullOrEmpty(streamInput)) {
                this.putPair(properties, "StreamInput", streamInput);
            }

            String streamOutput = definition.getValue("info:streamoutput");
            if (!StringUtil.isNullOrEmpty(streamOutput)) {
                this.putPair(properties, "StreamOutput", streamOutput);
            }

            if (StringUtil.equalsIgnoreCase("output", type)) {
                this.putPair(properties, "IsResultOutput", "true");
            }

            // A wildcard "*" parameter is kept but marked hidden.
            if (name.equals("*")) {
                this.putPair(properties, "IsHidden", "true");
            }

            // Enumerated values are read from the indexed keys info:value#1 to info:value#N and
            // joined with commas; for N=2 with "x" and "y" the result is "x,y".
            int valueCount = definition.getValueCount("info:value");
            if (valueCount > 0) {
                StringBuilder builder = new StringBuilder();
                builder.setLength(0);

                for (int i = 1; i <= valueCount; ++i) {
                    if (i > 1) {
                        builder.append(",");
                    }

                    builder.append(definition.getValue("info:value#" + i));
                }

                this.putPair(properties, "values", builder.toString());
            }

            String defaultValue = definition.getValue("info:default");
            if (defaultValue != null) {
                this.putPair(properties, "default", defaultValue);
            }

            String[] otherNames = definition.getNames("other:*");
            for (int i = 0; i < otherNames.length; ++i) {
                this.putPair(properties, otherNames[i], definition.getValue(otherNames[i]));
            }

            // The catalog is replaced by the default when it is empty or multiple catalogs are
            // unsupported, read from settings on each call. Since the parameter is reassigned,
            // later rows reuse the replacement; the schema works the same way.
            if (StringUtil.isNullOrEmpty(catalog) || !this.settings.getBoolean(ConnectionConfig.SupportsMultipleCatalogs, false)) {
                catalog = this.settings.getCatalog();
            }

            if (StringUtil.isNullOrEmpty(schema) || !this.settings.getBoolean(ConnectionConfig.SupportsMultipleSchemas, false)) {
                schema = this.settings.getSchema();
            }

            parameters.add(TypeUtil.createTableInfo(catalog, schema, procedureName, name, direction, isNullable, isRequired, isSensitive, dataType, columnSize, null, description, ordinal++, properties));
        }
    }

    /**
     * Builds the scripted table list from file and customized .rsd scripts, adds built-in tables
     * when enabled, and finally appends delegate tables. Each stage skips keys already known, so
     * scripts take priority over built-ins, and both over the delegate.
     */
    private TableInfo[] getScriptedTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
        RsbEngine engine = this.getPageHelper();
        int scriptTypes = this.getEnabledScriptTypes();
        // built-in scripts are listed separately below
        int fileScriptTypes = scriptTypes & ~2;
        // Built-in scripts are removed from the mask both for listing and for resolving, so a
        // built-in definition cannot override a file script of the same name.
        List<ProfileSettings> entries = (List<ProfileSettings>) engine.listObjectsOfTypes(fileScriptTypes);
        Hashtable<String, TableInfo> knownTables = new Hashtable<>();
        TableList tables = new TableList();

        for (ProfileSettings entry : entries) {
            String fileName = entry.getValue("rsb:filename");
            if (!StringUtil.endsWith(fileName, ".rsd", true)) {
                continue;
            }
            ScriptFile file = engine.resolveFileWithFlags(fileName, fileScriptTypes);
            if (null != file && !this.isInternalFile(file)) {
                ScriptObject scriptObject = engine.buildCommand(file).rootElement.getObject();
                if (scriptObject != null) {
                    String name;
                    if (2 == file.type) {
                        name = scriptObject.name.replace(" ", "");
                    } else {
                        name = this.stripExtension(fileName);
                    }

                    boolean hidden = false;
                    List properties = new ArrayList<>();
                    String scriptCatalog = null;
                    String scriptSchema = null;
                    String tableType = null;
                    if (scriptObject.properties != null && scriptObject.properties.size() > 0) {
                        // Any property named isinternal hides the script, whatever its value; the
                        // key check is case-sensitive here.
                        if (scriptObject.properties.containsKey("isinternal")) {
                            continue;
                        }

                        // IsHidden, catalog, schema and tabletype are taken out
                        // case-insensitively; any other property is kept as "other:<key>".
                        Enumeration keys = scriptObject.properties.keys();

                        while (keys.hasMoreElements()) {
                            String key = (String) keys.nextElement();
                            String value = (String) scriptObject.properties.get(key);
                            if (StringUtil.equalsIgnoreCase("IsHidden", key)) {
                                hidden = StringUtil.toBoolean(value, false);
                            } else if (StringUtil.equalsIgnoreCase("catalog", key)) {
                                scriptCatalog = value;
                            } else if (StringUtil.equalsIgnoreCase("schema", key)) {
                                scriptSchema = value;
                            } else if (StringUtil.equalsIgnoreCase("tabletype", key)) {
                                tableType = value;
                            } else {
                                this.putPair(properties, "other:" + key, value);
                            }
                        }
                    }

                    // Only files of type 1 expose their path as Location.
                    if (file.type == 1) {
                        this.putPair(properties, "Location", file.path);
                    }

                    // Without a tabletype property the type comes from the methods: none gives
                    // TABLE, GET alone gives VIEW, and any of POST, MERGE or DELETE alongside GET
                    // gives TABLE.
                    if (StringUtil.isNullOrEmpty(tableType)) {
                        tableType = resolveObjectType(scriptObject.methods);
                    }

                    // The type filter and the name filter apply to the derived name and type; a
                    // null filter accepts all.
                    if (tableTypes != null && !StringUtil.inArray(tableTypes, tableType, false) || table != null && !StringUtil.equalsIgnoreCase(table, name)) {
                        continue;
                    }

                    // Method bits from parseHttpMethods: 2 makes the table insertable, 4
                    // updateable and 8 deletable. For example, a mask of 6 gives insertable and
                    // updateable but not deletable.
                    int permissions = this.parseHttpMethods(scriptObject.methods);
                    properties.add("IsInsertable");
                    properties.add((permissions & 2) != 0 ? "true" : "false");
                    properties.add("IsUpdateable");
                    properties.add((permissions & 4) != 0 ? "true" : "false");
                    properties.add("IsDeletable");
                    properties.add((permissions & 8) != 0 ? "true" : "false");
                    String scriptProperties = StringUtil.isNullOrEmpty(scriptObject.properties2) ? null : scriptObject.properties2;
                    String description = StringUtil.isNullOrEmpty(scriptObject.description) ? "" : scriptObject.description;
                    String defaultCatalog = this.settings.getCatalog();
                    String defaultSchema = this.settings.getSchema();
                    String tableCatalog;
                    // Catalog precedence is the script's own catalog, then the requested catalog
                    // when multiple catalogs are supported, then the connection default. Schema
                    // works the same way.
                    if (!StringUtil.isNullOrEmpty(scriptCatalog)) {
                        tableCatalog = scriptCatalog;
                    } else if (this.supportsMultipleCatalogs && !StringUtil.isNullOrEmpty(catalog)) {
                        tableCatalog = catalog;
                    } else {
                        tableCatalog = defaultCatalog;
                    }

                    String tableSchema;
                    if (!StringUtil.isNullOrEmpty(scriptSchema)) {
                        tableSchema = scriptSchema;
                    } else if (this.supportsMultipleSchemas && !StringUtil.isNullOrEmpty(schema)) {
                        tableSchema = schema;
                    } else {
                        tableSchema = defaultSchema;
                    }

                    // The chosen labels must still match a non-empty request. For example, with no
                    // script catalog, multiple catalogs off, default "Main" and request "Other",
                    // the table is labelled "Main" and skipped.
                    if (!StringUtil.isNullOrEmpty(catalog) && !StringUtil.equalsIgnoreCase(tableCatalog, catalog) || !StringUtil.isNullOrEmpty(schema) && !StringUtil.equalsIgnoreCase(tableSchema, schema)) {
                        continue;
                    }

                    TableInfo tableEntry = new TableInfo(tableCatalog, tableSchema, name, tableType, scriptProperties, description, hidden, properties);
                    // Keys use the lowercased catalog.schema.name, or InternalTableName when that
                    // property is set.
                    knownTables.put(tableKey(tableEntry), tableEntry);
                    tables.add(tableEntry);
                }
            }
        }

        // Built-in tables are added only when bit 2 is enabled, and only for keys not already
        // taken by a script.
        if ((scriptTypes & 2) != 0) {
            TableInfo[] builtinTables = this.getBuiltinTables(catalog, schema, table, tableTypes);
            if (null != builtinTables) {
                for (TableInfo tableEntry : builtinTables) {
                    if (!knownTables.containsKey(tableKey(tableEntry))) {
                        tables.add(tableEntry);
                        knownTables.put(tableKey(tableEntry), tableEntry);
                    }
                }
            }
        }

        // finish is called before delegate tables are appended to the same list, so those
        // additions come after it.
        tables.finish();
        List result = tables.getList();
        if (null != this.delegate) {
            // Delegate tables are added only for keys not yet seen, and each added key is
            // recorded, so duplicates inside the delegate's array are also dropped.
            TableInfo[] delegated = this.delegate.getTables(catalog, schema, table, tableTypes);
            if (null != delegated) {
                for (TableInfo tableEntry : delegated) {
                    if (!knownTables.containsKey(tableKey(tableEntry))) {
                        result.add(tableEntry);
                        knownTables.put(tableKey(tableEntry), tableEntry);
                    }
                }
            }
        }

        return (TableInfo[]) result.toArray(new TableInfo[result.size()]);
    }

    /**
     * Builds tables from the schema definition rows, with the same catalog/schema labelling and
     * filtering as scripted tables.
     */
    private TableInfo[] getBuiltinTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
        TableList tables = new TableList();
        String defaultCatalog = this.settings.getCatalog();
        String defaultSchema = this.settings.getSchema();

        for (String[] row : this.getSchema().getDefinitions()) {
            // Each row starts with the table type, followed by key/value pairs, so a row must have
            // an odd length; an incomplete final pair would index past the end.
            String tableType = row[0];
            String tableCatalog = null;
            String tableSchema = null;
            String name = null;
            String tableProperties = "";
            String description = "";
            boolean hidden = false;
            boolean internal = false;
            List properties = new ArrayList<>();
            properties.add("IsStandardTable");
            properties.add("true");

            // the row holds key/value pairs after the table type
            for (int i = 1; i < row.length; i += 2) {
                String key = row[i];
                String value = row[i + 1];
                // Keys are matched case-insensitively; "desc" and "description" both set the
                // description, and the later one in the row wins.
                if (StringUtil.equalsIgnoreCase(key, "title")) {
                    name = value;
                } else if (StringUtil.equalsIgnoreCase(key, "prop")) {
                    tableProperties = value;
                } else if (StringUtil.equalsIgnoreCase(key, "desc")) {
                    description = value;
                } else if (StringUtil.equalsIgnoreCase(key, "description")) {
                    description = value;
                } else if (StringUtil.equalsIgnoreCase(key, "other:catalog")) {
                    tableCatalog = value;
                } else if (StringUtil.equalsIgnoreCase(key, "other:schema")) {
                    tableSchema = value;
                } else if (StringUtil.equalsIgnoreCase(key, "other:ishidden")) {
                    hidden = StringUtil.toBoolean(value, false);
                } else if (StringUtil.equalsIgnoreCase(key, "other:isinternal")) {
                    internal = StringUtil.toBoolean(value, false);
                }

                // Every other: key, including other:catalog and other:schema, is also copied into
                // the properties as it is.
                if (StringUtil.startsWith(key, "other:", true)) {
                    properties.add(key);
                    properties.add(value);
                }
            }

            // Rows marked other:isinternal are never listed.
            if (internal) {
                continue;
            }

            // A row without a catalog takes the requested catalog when multiple catalogs are
            // supported, otherwise the default; the schema works the same way.
            if (StringUtil.isNullOrEmpty(tableCatalog)) {
                if (this.supportsMultipleCatalogs && !StringUtil.isNullOrEmpty(catalog)) {
                    tableCatalog = catalog;
                } else {
                    tableCatalog = defaultCatalog;
                }
            }

            if (StringUtil.isNullOrEmpty(tableSchema)) {
                if (this.supportsMultipleSchemas && !StringUtil.isNullOrEmpty(schema)) {
                    tableSchema = schema;
                } else {
                    tableSchema = defaultSchema;
                }
            }

            // Rows are then filtered by requested catalog, schema, exact name (ignoring case) and
            // table type; empty or null filters accept all.
            if (!StringUtil.isNullOrEmpty(catalog) && !StringUtil.equalsIgnoreCase(tableCatalog, catalog) || !StringUtil.isNullOrEmpty(schema) && !StringUtil.equalsIgnoreCase(tableSchema, schema) || table != null && !StringUtil.equalsIgnoreCase(name, table)
                    || tableTypes != null && !StringUtil.inArray(tableTypes, tableType, false)) {
                continue;
            }

            tables.add(new TableInfo(tableCatalog, tableSchema, name, tableType, tableProperties, description, hidden, properties));
        }

        return tables.getResult();
    }

    /**
     * Key for merging columns: non-empty parts joined with dots and lowercased, so
     * Main/dbo/Orders/Id gives "main.dbo.orders.id". Empty parts are left out together with their
     * dot.
     */
    private static String columnKey(ColumnMeta column) {
        StringBuilder builder = new StringBuilder();
        if (!StringUtil.isNullOrEmpty(column.getCatalogName())) {
            builder.append(column.getCatalogName() + ".");
        }

        if (!StringUtil.isNullOrEmpty(column.getSchemaName())) {
            builder.append(column.getSchemaName() + ".");
        }

        if (!StringUtil.isNullOrEmpty(column.getTableName())) {
            builder.append(column.getTableName() + ".");
        }

        if (!StringUtil.isNullOrEmpty(column.getName())) {
            builder.append(column.getName());
        }

        return builder.toString().toLowerCase();
    }

    /**
     * Key for merging tables. InternalTableName, when present, replaces the visible name, so two
     * entries with different display names but the same internal name count as one table.
     */
    private static String tableKey(TableInfo table) {
        StringBuilder builder = new StringBuilder();
        if (!StringUtil.isNullOrEmpty(table.getCatalog())) {
            builder.append(table.getCatalog() + ".");
        }

        if (!StringUtil.isNullOrEmpty(table.getSchema())) {
            builder.append(table.getSchema() + ".");
        }

        String name = table.getProperty("InternalTableName");
        if (name == null) {
            name = table.getName();
        }

        builder.append(name);
        return builder.toString().toLowerCase();
    }

    /**
     * Maps a script's methods list to TABLE or VIEW. For example: empty gives TABLE; "GET" gives
     * VIEW; "POST" alone throws; "GET,POST" gives TABLE; "GET,GETDELETED" gives VIEW;
     * "POST,DELETE" throws because GET is missing.
     */
    private static String resolveObjectType(String methods) throws ConfigException {
        if (StringUtil.isNullOrEmpty(methods)) {
            return "TABLE";
        }
        // A single method must be GET, ignoring case; anything else is rejected.
        if (!methods.contains(",")) {
            if (methods.equalsIgnoreCase("GET")) {
                return "VIEW";
            }
            throw ErrorFactory.error("Invalid method {0} found in the script.", new Object[]{methods});
        }

        boolean hasGet = false;
        boolean hasGetDeleted = false;
        boolean hasPost = false;
        boolean hasMerge = false;
        boolean hasDelete = false;
        // Unrecognized method names in a list are ignored rather than rejected.
        for (String method : StringUtil.split(methods, true, ", ", true)) {
            if (method.equalsIgnoreCase("GET")) {
                hasGet = true;
            } else if (method.equalsIgnoreCase("GETDELETED")) {
                hasGetDeleted = true;
            } else if (method.equalsIgnoreCase("POST")) {
                hasPost = true;
            } else if (method.equalsIgnoreCase("MERGE")) {
                hasMerge = true;
            } else if (method.equalsIgnoreCase("DELETE")) {
                hasDelete = true;
            }
        }

        if (!hasGet) {
            throw ErrorFactory.error("Invalid method {0} found in the script.", new Object[]{methods});
        }
        // GET must be present; any write method makes the object a TABLE.
        return hasPost || hasMerge || hasDelete ? "TABLE" : "VIEW";
    }

    // bit flags: 1 = file scripts, 2 = built-in scripts, 4 = customized scripts
    private int getEnabledScriptTypes() {
        // Builds the mask from the comma-separated EnabledScriptTypes setting. An empty setting
        // enables all three (7), and unrecognized names are ignored, so a value with none of them
        // gives 0. For example, "FILE,CUSTOMIZED" gives 5.
        String enabledTypes = this.settings.getValue("EnabledScriptTypes");
        int scriptTypes;
        if (StringUtil.isNullOrEmpty(enabledTypes)) {
            scriptTypes = 7;
        } else {
            String[] types = StringUtil.split(enabledTypes, ",");
            scriptTypes = 0;
            if (StringUtil.indexOf(types, "FILE") > -1) {
                scriptTypes |= 1;
            }

            if (StringUtil.indexOf(types, "BUILDIN") > -1) {
                scriptTypes |= 2;
            }

            if (StringUtil.indexOf(types, "CUSTOMIZED") > -1) {
                scriptTypes |= 4;
            }
        }

        // MetadataSources "User" overrides the setting above and forces 5: file and customized
        // scripts without built-ins.
        if (StringUtil.equalsIgnoreCase(this.settings.getValue("MetadataSources"), "User")) {
            scriptTypes = 5;
        }

        return scriptTypes;
    }

    /**
     * Linear, case-insensitive search of the static list. initIgnoredColumnProperties must have
     * run first, or the array is still null.
     */
    private static boolean isIgnoredColumnProperty(String name) {
        for (int i = 0; i < ignoredColumnProperties.length; ++i) {
            if (StringUtil.equalsIgnoreCase(ignoredColumnProperties[i], name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fills the static list on first use; later calls leave it as is.
     */
    private static void initIgnoredColumnProperties() {
        if (ignoredColumnProperties == null) {
            ignoredColumnProperties = new String[]{"info:type", "info:name", "info:datatype", "info:iskey", "info:isreadonly", "info:isnullable", "info:description", "info:columnsize", "info:scale", "info:references"};
        }
    }

    /**
     * Flattens a parsed .rsd script into settings: the script object's fields under rsb: keys, its
     * properties as "other:<key>", and the attr children of top-level set elements as
     * "set:<attr>".
     */
    private static ProfileSettings buildScriptInfo(ScriptParser command) throws ConfigException {
        ProfileSettings scriptInfo = new ProfileSettings();
        ScriptObject scriptObject = command.rootElement.getObject();
        if (scriptObject != null) {
            scriptInfo.setValue("rsb:opname", scriptObject.opName);
            scriptInfo.setValue("rsb:methods", scriptObject.methods);
            scriptInfo.setValue("rsb:properties", scriptObject.properties2);
            scriptInfo.setValue("rsb:description", scriptObject.description);
            if (scriptObject.properties != null && scriptObject.properties.size() > 0) {
                Enumeration keys = scriptObject.properties.keys();

                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    scriptInfo.setValue("other:" + key, (String) scriptObject.properties.get(key));
                }
            }
        }

        if (command.rootNode != null) {
            for (int i = 0; i < command.rootNode.getChildCount(); ++i) {
                Node node = command.rootNode.getChild(i);
                if (node != null && node.content instanceof SetElement) {
                    for (int j = 0; j < node.getChildCount(); ++j) {
                        Node child = node.getChild(j);
                        if (child != null && child.content instanceof AttrElement) {
                            String attrName = null;
                            String attrValue = null;

                            for (Object item : child.attributes) {
                                if (item instanceof Attribute) {
                                    Attribute attribute = (Attribute) item;
                                    if (StringUtil.equalsIgnoreCase("attr", attribute.getName())) {
                                        attrName = attribute.getValue();
                                    } else if (StringUtil.equalsIgnoreCase("value", attribute.getName())) {
                                        attrValue = attribute.getValue();
                                    }
                                }
                            }

                            // An attr child needs both a non-empty attr name and a value
                            // attribute; an empty value is still stored. For example,
                            // attr="pagesize" with value="100" gives set:pagesize=100.
                            if (!StringUtil.isNullOrEmpty(attrName) && attrValue != null) {
                                scriptInfo.setValue("set:" + attrName, attrValue);
                            }
                        }
                    }
                }
            }
        }

        return scriptInfo;
    }

    /**
     * Lists the catalog/schema pairs a procedure is reported under. It depends on which of the
     * multiple-catalog and multiple-schema settings are on, and null filters accept all.
     */
    private CatalogSchema[] resolveCatalogSchemas(String catalog, String schema) throws Exception {
        List result = new ArrayList<>();
        String defaultCatalog = this.settings.getCatalog();
        String defaultSchema = this.settings.getSchema();
        if (this.settings.getBoolean(ConnectionConfig.SupportsMultipleCatalogs, false) && this.settings.getBoolean(ConnectionConfig.SupportsMultipleSchemas, false)) {
            CatalogInfo[] catalogs = this.settings.getCatalogs();
            // With both settings on and no catalog list, the loop runs once with a null catalog
            // name, asking for the schemas of that null catalog.
            int count = catalogs == null ? 1 : catalogs.length;

            for (int i = 0; i < count; ++i) {
                String catalogName = null;
                if (catalogs != null) {
                    catalogName = catalogs[i].getName();
                    if (catalog != null && !StringUtil.equalsIgnoreCase(catalog, catalogName)) {
                        continue;
                    }
                }

                CatalogSchema[] schemas = this.settings.getSchemas(catalogName);

                for (int j = 0; schemas != null && j < schemas.length; ++j) {
                    CatalogSchema catalogSchema = schemas[j];
                    if (schema == null || StringUtil.equalsIgnoreCase(schema, catalogSchema.getSchema())) {
                        // Schemas that come without a catalog are copied with the current catalog
                        // name filled in.
                        if (null == catalogSchema.getCatalog()) {
                            catalogSchema = CatalogSchema.withCatalog(catalogSchema, catalogName, catalogSchema.getSchema());
                        }

                        result.add(catalogSchema);
                    }
                }
            }
        } else if (this.settings.getBoolean(ConnectionConfig.SupportsMultipleCatalogs, false)) {
            CatalogInfo[] catalogs = this.settings.getCatalogs();
            if (catalogs != null && catalogs.length > 0) {
                for (CatalogInfo catalogInfo : catalogs) {
                    // With only multiple catalogs, each catalog pairs with the default schema, and
                    // a schema filter must equal the default.
                    if ((catalog == null || StringUtil.equalsIgnoreCase(catalog, catalogInfo.getName())) && (schema == null || StringUtil.equalsIgnoreCase(schema, defaultSchema))) {
                        result.add(new CatalogSchema(catalogInfo.getName(), defaultSchema, null));
                    }
                }
            }
        } else if (this.settings.getBoolean(ConnectionConfig.SupportsMultipleSchemas, false)) {
            // With only multiple schemas, the default catalog's schemas are used, and a catalog
            // filter must equal the default catalog.
            CatalogSchema[] schemas = this.settings.getSchemas(defaultCatalog);

            for (int i = 0; schemas != null && i < schemas.length; ++i) {
                CatalogSchema catalogSchema = schemas[i];
                if (catalog == null || StringUtil.equalsIgnoreCase(catalog, defaultCatalog)) {
                    if (null == catalogSchema.getCatalog()) {
                        catalogSchema = CatalogSchema.withCatalog(catalogSchema, defaultCatalog, catalogSchema.getSchema());
                    }

                    if (schema == null || StringUtil.equalsIgnoreCase(schema, catalogSchema.getSchema())) {
                        result.add(catalogSchema);
                    }
                }
            }
        } else if ((catalog == null || StringUtil.equalsIgnoreCase(catalog, defaultCatalog)) && (schema == null || StringUtil.equalsIgnoreCase(schema, defaultSchema))) {
            result.add(new CatalogSchema(defaultCatalog, defaultSchema, null));
        }

        return (CatalogSchema[]) result.toArray(new CatalogSchema[result.size()]);
    }

    private static int indexOfParameter(List<ProcedureParameter> parameters, String name) {
        String normalized = StringUtil.trimChar(name, '@');

        for (int i = 0; i < parameters.size(); ++i) {
            ProcedureParameter parameter = parameters.get(i);
            if ((parameter.getType() == 1 || parameter.getType() == 2) && StringUtil.equalsIgnoreCase(parameter.getName(), normalized)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Index of the first parameter of type 1 or 2 at or after start, or -1.
     */
    private static int indexOfNextParameter(List<ProcedureParameter> parameters, int start) {
        for (int i = start; i < parameters.size(); ++i) {
            ProcedureParameter parameter = parameters.get(i);
            if (parameter.getType() == 1 || parameter.getType() == 2) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Raises an error for the first remaining parameter of type 1 or 2 that is required, not an
     * array and has no default.
     */
    private static void checkRequiredParameters(String procedure, List<ProcedureParameter> parameters) throws Exception {
        for (int i = 0; i < parameters.size(); ++i) {
            ProcedureParameter parameter = parameters.get(i);
            if ((parameter.getType() == 1 || parameter.getType() == 2) && !StringUtil.toBoolean(parameter.getProperty("IsArray"), false) && parameter.isRequired() && parameter.getProperty("default") == null) {
                throw ErrorFactory.error("The parameter [{0}] is required to have a value in order to execute [{1}].", new Object[]{parameter.getName(), procedure});
            }
        }
    }

    /**
     * Checks named EXEC arguments against the declared parameters without binding values. Each
     * name must be present; a matched non-array parameter moves from remaining to bound, and array
     * parameters stay so they can be named again. Required parameters left over then raise an
     * error.
     */
    private static <T> void bindParameters(String procedure, ProcedureParameters declared, List<T> supplied, boolean rejectUnknown) throws Exception {
        List remaining = new ArrayList<>(declared.getList());
        List bound = new ArrayList<>();
        if (supplied == null) {
            supplied = new ArrayList<>();
        }

        for (int i = 0; i < supplied.size(); ++i) {
            Object value = supplied.get(i);
            String name = null;
            if (value instanceof Parameter) {
                name = ((Parameter) value).getName();
            } else if (value instanceof Parameter) {
                name = ((Parameter) value).getName();
            }

            // A value without a name means named and positional arguments were mixed.
            if (StringUtil.isNullOrEmpty(name)) {
                throw ErrorFactory.error("Cannot mix named and positional EXEC parameters");
            }

            int index = indexOfParameter(remaining, name);
            if (index < 0) {
                // With rejectUnknown, an unknown name fails, but a name that was already bound is
                // accepted as a repeat.
                if (rejectUnknown && indexOfParameter(bound, name) < 0) {
                    throw ErrorFactory.error("The parameter '{0}' does not exist.", new Object[]{name});
                }
            } else if (!StringUtil.toBoolean(((ProcedureParameter) remaining.get(index)).getProperty("IsArray"), false)) {
                bound.add(remaining.get(index));
                remaining.remove(index);
            }
        }

        checkRequiredParameters(procedure, remaining);
    }

    /**
     * Checks positional arguments: each value takes the next declared parameter of type 1 or 2 at
     * or after position. For example, with declared [a, b] and three values under rejectUnknown,
     * the third finds no parameter and fails with "The parameter '2' does not exist."
     */
    private static <T> void bindPositionalParameters(String procedure, ProcedureParameters declared, List<T> supplied, boolean rejectUnknown, boolean rejectNamed) throws Exception {
        List remaining = new ArrayList<>(declared.getList());
        if (supplied == null) {
            supplied = new ArrayList<>();
        }

        int position = 0;

        for (int i = 0; i < supplied.size(); ++i) {
            Object value = supplied.get(i);
            String name = null;
            if (value instanceof Parameter) {
                name = ((Parameter) value).getName();
            } else if (value instanceof Parameter) {
                name = ((Parameter) value).getName();
            } else if (value instanceof Parameter) {
                name = ((Parameter) value).getName();
            }

            // When rejectNamed is set, a named value among positional ones is rejected.
            if (rejectNamed && !StringUtil.isNullOrEmpty(name)) {
                throw ErrorFactory.error("Cannot mix named and positional EXEC parameters");
            }

            int index = indexOfNextParameter(remaining, position);
            if (index < 0) {
                if (rejectUnknown) {
                    throw ErrorFactory.error("The parameter '{0}' does not exist.", new Object[]{name == null ? i + "" : name});
                }
            } else if (!StringUtil.toBoolean(((ProcedureParameter) remaining.get(index)).getProperty("IsArray"), false)) {
                // Removing a non-array parameter shifts the next one into index, so position stays
                // at index. An array parameter is kept and position moves past it.
                remaining.remove(index);
                position = index;
            } else {
                position = index + 1;
            }
        }

        checkRequiredParameters(procedure, remaining);
    }

    /**
     * Validates EXEC arguments for a stored procedure. The declared parameters must all share one
     * schema, otherwise the reference is ambiguous; the arguments are then checked by name or by
     * position.
     */
    private static void validateParameters(ProcedureParameters declared, ExecProcedure statement, QueryParameters params) throws Exception {
        ProcBase procedureRef = statement.getHeader().getName();
        // The first parameter's schema is the reference, so an empty declaration passes this
        // check.
        String schema = declared.size() > 0 ? declared.get(0).getSchema() : null;
        for (ProcedureParameter parameter : declared.getList()) {
            if (!StringUtil.equalsIgnoreCase(schema, parameter.getSchema())) {
                throw ErrorFactory.error("Ambiguous stored procedure reference found in multiple schemas, please specify schema name for procedure [{0}].", new Object[]{procedureRef == null ? statement.getHeader().getObjectName() : procedureRef.getFullName()});
            }
        }

        // When the header names a procedure, its own argument list decides the style by whether
        // the first argument has a name. Positional binding then rejects any named argument.
        // Unknown names are rejected only when the statement is not strict.
        if (procedureRef instanceof ProcBase) {
            QueryParameters procedureParams = procedureRef.getParams();
            boolean named = true;
            if (procedureParams.size() > 0) {
                named = !StringUtil.isNullOrEmpty(procedureParams.get(0).getName());
            }

            if (named) {
                bindParameters(procedureRef.getFullName(), declared, procedureParams, !statement.isStrict());
            } else {
                bindPositionalParameters(procedureRef.getFullName(), declared, procedureParams, !statement.isStrict(), true);
            }
        } else if (procedureRef instanceof FuncBase) {
            // Function-style references bind positionally and allow named values among them.
            QueryParameters functionParams = procedureRef.getParams();
            bindPositionalParameters(procedureRef.getFullName(), declared, functionParams, !statement.isStrict(), false);
        } else {
            // Otherwise the separately supplied query parameters are checked, with the style again
            // decided by whether the first one has a name.
            boolean named = true;
            if (params != null && params.size() > 0) {
                named = !StringUtil.isNullOrEmpty(params.get(0).getName());
            }

            if (named) {
                bindParameters(statement.getHeader().getObjectName(), declared, params, !statement.isStrict());
            } else {
                bindPositionalParameters(statement.getHeader().getObjectName(), declared, params, !statement.isStrict(), true);
            }
        }
    }
}
