/*
 * Runs a cache query and stores its result in the connection's query cache under the target name.
 * After validate and initialize, run either executes the query as a plain QueryStatement or, for a
 * FormulaQuery body, collects table schemas, rewrites the formula, unwraps the functions in
 * FUNCTION_NAMES, adds a row limit and a schema, executes it and maps the raw columns back onto
 * the rewritten select. Both paths go through getExecutor, which prefers a provider given to
 * setExecutor over the default one made in initialize; close disconnects only that default one.
 */
package ValtaZa;

import java.util.Hashtable;

public class CacheQueryStatement extends CreateStatementBase {
    protected static final StatementFactory defaultFactory = new CacheQueryStatementFactory();
    /**
     * Each select column is compared, case-insensitively, against every name here, so the order of
     * the list does not matter.
     */
    public static final String[] FUNCTION_NAMES = {"JSON_EXTRACT", "JSON_AVG", "JSON_COUNT", "JSON_MAX", "JSON_MIN", "JSON_SUM", "XML_EXTRACT", "EXPR"};
    private QuerySettings settings;
    private ChainedProvider defaultExecutor;
    private ChainedProvider executor;
    private ParsedQuery rewrittenQuery;
    /**
     * Filled by getSchemas on its first call and keyed by lower-case table name; null means not
     * yet collected.
     */
    private Hashtable<String, TableSchema> schemas;
    /**
     * When true, planFormulaQuery tries to resolve destination column metadata and ignores any
     * failure in doing so.
     */
    private boolean collectMetadata = true;

    public void setExecutor(ChainedProvider provider) {
        this.executor = provider;
    }

    @Override
    public void close() throws Exception {
        // Only the provider this statement created is disconnected; a provider passed to
        // setExecutor stays open and belongs to the caller.
        if (this.defaultExecutor != null) {
            this.defaultExecutor.disconnect();
        }
        this.defaultExecutor = null;
        super.close();
    }

    @Override
    public Hashtable<String, TableSchema> getSchemas() throws Exception {
        // Built once; later calls return the same map.
        if (this.schemas == null) {
            Hashtable schemas1 = new Hashtable();
            for (Schema searchWithView : TableCollector.collect(query.getSelect())) {
                String cat = searchWithView.getCatalog();
                String sch = searchWithView.getSchema();
                String table = searchWithView.getName();
                // Tables without an explicit catalog or schema are looked up under the
                // connection's current ones.
                if (cat == null) {
                    cat = connection.getCatalog();
                }
                if (sch == null) {
                    sch = connection.getSchema();
                }
                ColumnMeta[] columns = getExecutor().getColumns(cat, sch, table, (String) null);
                // Tables for which the executor returns no columns are left out, so the map can
                // end up empty, which planFormulaQuery rejects.
                if (columns != null && columns.length > 0) {
                    schemas1.put(searchWithView.getName().toLowerCase(), new TableSchema(columns));
                }
            }
            this.schemas = schemas1;
        }
        return this.schemas;
    }

    @Override
    public void validate() throws Exception {
        super.validate();
        if (this.featureCheck) {
            // Checked only when featureCheck is set, after the base checks have passed.
            requireFeature(128, "CACHE QUERY");
        }
        if (this.query == null) {
            throw ErrorFactory.error("Invalid query [{0}].", new Object[]{"<NULL>"});
        } else if (this.query.getStatement().getType() == StatementType.SELECT && this.query.getSelect() == null) {
            throw ErrorFactory.error("Invalid query [{0}].", new Object[]{this.query.getText()});
        }
    }

    @Override
    public void initialize() throws Exception {
        this.settings = connection.getSettings();
        // A provider is created and connected only when none was supplied and none exists yet, so
        // a second initialize opens no second connection.
        if (this.executor == null && this.defaultExecutor == null) {
            this.defaultExecutor = connection.createProvider(true);
            this.defaultExecutor.connect();
        }
    }

    @Override
    public ResultSetSource run() throws Exception {
        if (this.query.getBody() instanceof FormulaQuery) {
            return planFormulaQuery();
        }
        return planSimpleQuery();
    }

    @Override
    protected ResultSetSource processResult(ResultSetSource source) throws Exception {
        ResultSetSource res = super.processResult(source);
        // The post-processed result, not the raw source, is what gets cached.
        this.connection.getQueryCache().put(getTargetName(), this.query, res);
        return res;
    }

    private ResultSetSource planSimpleQuery() throws Exception {
        this.plan = new QueryStatement(this.connection, this.query);
        return getExecutor().execute(this.plan, this.parameters, this.options);
    }

    private ResultSetSource planFormulaQuery() throws Exception {
        // Called for its side effect of filling this.schemas, which the rewrite below needs.
        getSchemas();
        if (this.schemas == null || this.schemas.size() == 0) {
            throw ErrorFactory.error("Unable to get schema.");
        }
        this.rewrittenQuery = FormulaRewriter.rewrite(this.query, this.schemas, null);
        // Names are resolved on the rewritten query, with FormulaAlias allowed as an extra name,
        // before q3 is built from it.
        ParsedQuery.resolveNames(this.rewrittenQuery, this.connection, NameSet.of(new String[]{"FormulaAlias"}));
        ParsedQuery q3 = unwrapSpecialFunctions(this.rewrittenQuery);
        // The limit and then the schema go onto a clone of q3; q3 itself is still used below as
        // the middle column list of the mapping.
        ParsedQuery limited = applyFormulaAlias(applyOffset((ParsedQuery) q3.clone(), this.settings.maxRows, this.settings.limitAtEnd), this.connection.getSchema());
        this.plan = new QueryStatement(this.connection, limited);
        ResultSetSource nextStage = getExecutor().execute(this.plan, this.parameters, this.options);
        ColumnMeta[] dstColumns = null;
        // dstColumns stays null when resolution fails or is disabled; ColumnMapping then gets no
        // destination metadata.
        if (this.collectMetadata) {
            try {
                dstColumns = new ColumnResolver(this.connection, this.rewrittenQuery.getSelect()).resolve().toArray(new ColumnMeta[0]);
            } catch (Exception e) {
                // column metadata is optional
            }
        }
        ResultTransform transform = new ResultTransform();
        // Maps the rewritten select columns (what was asked for) through the unwrapped ones (what
        // was sent) to the columns the executor actually returned.
        ColumnMapping mapping = new ColumnMapping(this.rewrittenQuery.getSelect().getColumns(), q3.getSelect().getColumns(), dstColumns, nextStage.getColumns());
        return new ResultBuilder(this.connection, nextStage).apply(transform, mapping, this.rewrittenQuery.getSelect(), true).build();
    }

    private ChainedProvider getExecutor() {
        // A provider from setExecutor takes precedence even after initialize created a default
        // one.
        return this.executor == null ? this.defaultExecutor : this.executor;
    }

    // Replaces calls to the functions in FUNCTION_NAMES by their column arguments.
    private static ParsedQuery unwrapSpecialFunctions(ParsedQuery query) throws Exception {
        NodeList<DbObject> dstColumns = new NodeList();
        for (DbObject element : query.getSelect().getColumns()) {
            if (element instanceof FunctionCall) {
                FunctionCall function = (FunctionCall) element;
                String name = function.getName();
                NodeList arguments = function.getArguments();
                // Used as a flag: nonzero keeps the call itself, zero means it was expanded into
                // its arguments.
                int include = 1;
                for (int i = 0; i < FUNCTION_NAMES.length; i++) {
                    if (ConfigUtil.equalsIgnoreCase(FUNCTION_NAMES[i], name)) {
                        // Only arguments that are DbObject become columns and others are dropped;
                        // for example JSON_SUM(a, b) is replaced by the two columns a and b.
                        for (Element argument : (NodeList<Element>) arguments) {
                            if (argument instanceof DbObject) {
                                dstColumns.add((DbObject) argument);
                            }
                        }
                        include = 0;
                    }
                }
                if (include != 0) {
                    dstColumns.add(element);
                }
            } else {
                dstColumns.add(element);
            }
        }
        ParsedQuery q = (ParsedQuery) query.clone();
        q.getSelect().setColumns(dstColumns);
        return q;
    }

    private static ParsedQuery applyOffset(ParsedQuery query, int limit, boolean appendEnd) throws Exception {
        // The query is left alone only when limit <= 0 and appendEnd is true. Example: limit 100
        // with appendEnd false gives a leading limit of 100; limit 0 with appendEnd true returns
        // the query unchanged.
        boolean applyLimit = limit <= 0 && appendEnd ? false : true;
        if (applyLimit) {
            ParsedQuery q = (ParsedQuery) query.clone();
            LimitOperand limitOperand = new LimitOperand();
            limitOperand.setLimit(limit);
            limitOperand.setLeading(!appendEnd);
            limitOperand.applyTo(q);
            return q;
        }
        return query;
    }

    private static ParsedQuery applyFormulaAlias(ParsedQuery query, String defaultAlias) throws Exception {
        // Skipped when the connection reports no schema; otherwise a clone gets that schema with a
        // null catalog.
        if (!ConfigUtil.isEmpty(defaultAlias)) {
            ParsedQuery q = (ParsedQuery) query.clone();
            SchemaOperand operand = new SchemaOperand();
            operand.setMode(7);
            operand.setCatalog((String) null);
            operand.setSchema(defaultAlias);
            operand.applyTo(q);
            return q;
        }
        return query;
    }
}
