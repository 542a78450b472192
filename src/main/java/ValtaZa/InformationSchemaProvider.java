/*
 * Answers SHOW-style metadata requests. execute reads the ShowCommand from the statement given to
 * setStatement, dispatches on its kind code to one private builder, and each builder returns a
 * MetadataResult that pairs a SchemaColumns layout with rows. Some builders assemble rows in
 * memory from CharsetInfo, catalog variables or the inherited metadataSource column and table
 * listings. Others build a SELECT against INFORMATION_SCHEMA tables and pass the executor's open
 * result source on. setStatement must run before execute, and the nested DbNameRewriter retargets
 * Db comparisons in a procedure filter onto ROUTINE_SCHEMA.
 */
package ValtaZa;

import java.util.Vector;

final class InformationSchemaProvider extends MetadataCommand {
    
	/**
	 * Supplies the database name list for getSchemata and the named variable scopes read by
	 * getVariables.
	 */
	private final ServerContext catalog;
    /**
     * Runs the SELECT statements built for routines, procedures and database definitions;
     * getEngines declares a local of the same name that shadows it.
     */
    private final QueryExecutor executor;
    /**
     * Passed to SchemaColumns whenever descriptors are derived for a single-column layout or from
     * a live result.
     */
    private final int mode;
    /**
     * Assigned through setStatement and dereferenced by execute, so it must be set before execute
     * runs.
     */
    private SqlStatement statement;
    
    public InformationSchemaProvider(ServerContext catalog, QueryExecutor executor, int mode) {
        this.catalog = catalog;
        this.executor = executor;
        this.mode = mode;
    }
    
    /**
     * Gathers every CharsetInfo.ALL charset name and lets FilterUtil.filterNames copy the matching
     * ones into result. Each match is then looked up again, and a name that forCharset cannot
     * resolve yields no row.
     */
    private MetadataResult getCharacterSets(Condition filter) throws HttpException {
        ColumnDescriptor[] metas = SchemaColumns.CHARACTER_SETS;
        
        String[] strs = new String[CharsetInfo.ALL.length];
        for (int i = 0; i < CharsetInfo.ALL.length; ++i) {
            strs[i] = CharsetInfo.ALL[i].getCharset();
        }
        Vector<String> result = new Vector<String>();
        FilterUtil.filterNames(strs, filter, result);
        
        Vector<ProfileSettings> rows = new Vector<ProfileSettings>();
        for (int i = 0; i < result.size(); ++i) {
            CharsetInfo cs = CharsetInfo.forCharset((String)result.get(i));
            if (cs != null) {
                ProfileSettings values = new ResultRow();
                values.setValue("CHARSET", cs.getCharset());
                values.setValue("DESCRIPTION", cs.getDescription());
                values.setValue("DEFAULT_COLLATION", "" + cs.getCollation());
                values.setValue("MAXLEN", "" + cs.getMaxLength());
                rows.add(values);
            }
        }
        return new MetadataResult("INFORMATION_SCHEMA", metas, rows);
    }
    
    /**
     * Follows the same filter-then-lookup flow as getCharacterSets, keyed by collation name;
     * boolean flags become Yes or No, and the id and sort length become text.
     */
    private MetadataResult getCollations(Condition filter) throws HttpException {
        ColumnDescriptor[] metas = SchemaColumns.COLLATIONS;
        
        String[] strs = new String[CharsetInfo.ALL.length];
        for (int i = 0; i < CharsetInfo.ALL.length; ++i) {
            strs[i] = CharsetInfo.ALL[i].getCollation();
        }
        Vector<String> result = new Vector<String>();
        FilterUtil.filterNames(strs, filter, result);
        
        Vector<ProfileSettings> rows = new Vector<ProfileSettings>();
        for (int i = 0; i < result.size(); ++i) {
            CharsetInfo cs = CharsetInfo.forCollation((String)result.get(i));
            if (cs != null) {
                ProfileSettings values = new ResultRow();
                values.setValue("COLLATION", cs.getCollation());
                values.setValue("CHARSET", cs.getCharset());
                values.setValue("ID", "" + cs.getId());
                values.setValue("DEFAULT", cs.isDefault() ? "Yes" : "No");
                values.setValue("COMPILED", cs.isCompiled() ? "Yes" : "No");
                values.setValue("SORTLEN", "" + cs.getSortLength());
                rows.add(values);
            }
        }
        return new MetadataResult("INFORMATION_SCHEMA", metas, rows);
    }
    
    private MetadataResult getColumns(String dbName, String dbOption, String tableName, Condition filter) throws Exception {
        // The FULL modifier, compared case-insensitively, picks the wider layout; a null modifier
        // picks the plain one.
        ColumnDescriptor[] metas = SchemaColumns.showColumns((dbOption == null) ? false : dbOption.equalsIgnoreCase("FULL"));
        // Columns are looked up by table name alone, with null catalog and schema; dbName only
        // labels the returned result.
        ColumnMeta[] columns = metadataSource.getColumns(null, null, tableName);
        
        Vector<ProfileSettings> rows = new Vector();
        String accountName = null;
        // Only a comparison filter (Session) narrows the list: its right-hand side is evaluated to
        // a string and matched as a pattern against each column name. No filter, or any other
        // filter kind, keeps every column.
        if (filter != null && filter instanceof Session) accountName = ((Session)filter).getRight().evaluate().asString("");
        for (ColumnMeta column: columns) {
            if (accountName == null || FilterUtil.matchesPattern(accountName, column.getName())) {
                ResultRow values = new ResultRow();
                values.setValue("FIELD", column.getName());
                values.setValue("TYPE", MySqlTypes.typeName(column.getType(), new int[2]));
                values.setValue("NULL", column.isNullable()?("YES"): ("NO"));
                values.setValue("KEY", column.isPrimaryKey() ? "PRI" : "");
                // DEFAULT is always null, and PRIVILEGES and COMMENT are the same for every
                // column, since ColumnMeta is not consulted for them.
                values.setValue("DEFAULT", (String)null);
                String extra = "";
                // EXTRA is auto_increment for auto-increment columns and empty otherwise.
                if (column.isAutoIncrement()) extra += "auto_increment";
                values.setValue("EXTRA", extra);
                values.setValue("PRIVILEGES", "select,insert,update,references");
                values.setValue("COMMENT", "");
                rows.add(values);
            }
        }
        
        return new MetadataResult(dbName, metas, rows);
    }
    
    /**
     * Rebuilds a CREATE TABLE statement from the column metadata of currentDatabase. Each column
     * goes on its own line indented two spaces, a comma precedes every column after the first, and
     * primary-key columns are gathered in pkSb for one trailing PRIMARY KEY clause. For columns id
     * (key, not nullable) and name, the body becomes \n  `id` SPEC NOT NULL,\n  `name` SPEC, \n
     * PRIMARY KEY(`id`), where each SPEC comes from MySqlTypes.columnType.
     */
    private MetadataResult getCreateTable(Schema table) throws Exception {
        ColumnDescriptor[] metas = SchemaColumns.CREATE_TABLE;
        ColumnMeta[] metaArray = metadataSource.getColumns(currentDatabase, null, table.getName());
        StringBuilder sb = new StringBuilder();
        StringBuilder pkSb = new StringBuilder();
        
        String tableLevel = "\n";
        String attrLevel = "  ";

        for (ColumnMeta column : metaArray) {
            String name = column.getName();
            int type = column.getType();
            int precision = column.getPrecision();
            boolean isPrimaryKey = column.isPrimaryKey();
            // Key columns are limited to a length of 255
            if (isPrimaryKey && precision > 255)
                precision = 255;
            String typeSpec = MySqlTypes.columnType(type, precision, 
                    column.getScale(), column.getDisplaySize(), Boolean.valueOf(true));
            // Nullable columns get no null clause at all; only non-nullable ones are marked NOT
            // NULL.
            String nullSpec = column.isNullable() ? "" :"NOT NULL";
            String propertiesString = "";
            
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(tableLevel).append(attrLevel).append("`").append(name).append("`");
            sb.append(" ").append(typeSpec);
            if (nullSpec != null && !nullSpec.equals("")) sb.append(" ").append(nullSpec);
            if (propertiesString != null && !propertiesString.equals("")) {
                sb.append(" ").append(propertiesString);
            }
            if (isPrimaryKey) {
                if(pkSb.length() > 0) pkSb.append(", ");
                pkSb.append("`").append(name).append("`");
            }
        }
        // The key clause is added only when at least one column is a key, and it is preceded by a
        // comma and its own indented line. Composite keys list their columns in metadata order,
        // separated by a comma and a space.
        if(pkSb.length() > 0) {
            sb.append(", ").append(tableLevel).append(attrLevel).append("PRIMARY KEY(").append(pkSb.toString()).append(")");
        }
        
        ProfileSettings values = new ResultRow();
        // The layout's first column receives the plain table name and its second the DDL text, so
        // CREATE_TABLE must have at least two descriptors.
        values.setValue(metas[0].getName(), table.getName());
        StringBuilder sbCreateTable = new StringBuilder();
        sbCreateTable.append("CREATE TABLE ").append(table.quotedName('`')).append(" (").append(sb).append(")  ");
        sbCreateTable.append("DEFAULT CHARSET=utf8");
        values.setValue(metas[1].getName(), sbCreateTable.toString());
        Vector<ProfileSettings> rows = new Vector();
        rows.add(values);        
        return new MetadataResult(currentDatabase, metas, rows);
    }
    
    private MetadataResult getSchemata() throws Exception {
        // Produces one column headed Database, with one row per name in the catalog's database
        // list.
        ColumnDescriptor[] metas = SchemaColumns.singleColumn("Database", "Database", "Database", mode);

        Vector<ProfileSettings> rows = new Vector();
        String[] schemaNames = catalog.databases.getNames();
        for (String s: schemaNames) {
            ProfileSettings values = new ResultRow();
            values.setValue("Database", s);
            rows.add(values);
        }
        return new MetadataResult("INFORMATION_SCHEMA", metas, rows);
    }
    
    private MetadataResult getDatabaseDefinitions() throws Exception {
        // On success the open result source is handed to MetadataResult. If deriving descriptors
        // from it fails, it is closed here, with close errors ignored, and the original exception
        // is rethrown.
        ResultSetSource source = executor.execute(SqlStatement.parse("SELECT * FROM INFORMATION_SCHEMA.DB_DEFINITIONS"), null, 0);
        try {
            ColumnDescriptor[] metas = SchemaColumns.fromResult(source, mode);
            return new MetadataResult("INFORMATION_SCHEMA", metas, source);
        } catch (Exception e) {
            if (source != null) {
                try {
                    source.close();
                } catch (Exception ex) {}
            }
            throw e;
        }
    }
    
    /**
     * Queries INFORMATION_SCHEMA.ROUTINES with columns aliased to create-procedure headings,
     * filtered on ROUTINE_SCHEMA and, when a routine name is given, also on ROUTINE_NAME. With
     * dbName null, currentDatabase sales and name p1, the WHERE clause becomes ROUTINE_SCHEMA =
     * 'sales' AND ROUTINE_NAME = 'p1'.
     */
    private MetadataResult getRoutines(String dbName, String tableName) throws Exception {
        SelectQuery query = new SelectQuery(null);

        ColumnList columns = new ColumnList();
        columns.add(new ColumnRef("SPECIFIC_NAME", "Procedure"));
        columns.add(new ColumnRef("SQL_MODE", "sql_mode"));
        columns.add(new ColumnRef("ROUTINE_DEFINITION", "Create Procedure"));
        columns.add(new ColumnRef("CHARACTER_SET_CLIENT", "character_set_client"));
        columns.add(new ColumnRef("COLLATION_CONNECTION", "collation_connection"));
        columns.add(new ColumnRef("DATABASE_COLLATION", "Database Collation"));
        query.setColumns(columns);
        
        query.setFrom(Schema.of((String)null, "INFORMATION_SCHEMA", "ROUTINES").toSource());
        
        Condition filter = new Session(new ColumnRef("ROUTINE_SCHEMA"), ComparisonOperator.EQUAL, 
                new Literal(ValueType.STRING, (dbName != null) ? dbName : currentDatabase));
        
        if (tableName != null) {        
            filter = new LogicalCondition(filter, LogicalOperator.And, new Session(
                    new ColumnRef("ROUTINE_NAME"), ComparisonOperator.EQUAL, 
                    new Literal(ValueType.STRING, tableName))
            );
        }
        query.setWhere(filter);

        ResultSetSource source = executor.execute(new SqlStatement(query), null, 0);

        ColumnDescriptor[] metas = SchemaColumns.fromResult(source, mode);
        return new MetadataResult(currentDatabase, metas, source);
    }

    /**
     * Emits one index row per primary-key column, in the order metadataSource returns them,
     * numbering SEQ_IN_INDEX from 1. Key columns a and b give rows 1 and 2, and a table with no
     * key gives no rows; catalogName only labels the result.
     */
    private MetadataResult getPrimaryKeys(String catalogName, String tableName) throws Exception {
        ColumnDescriptor[] metas = SchemaColumns.INDEXES;
        ColumnMeta[] metaArray = metadataSource.getColumns(null, null, tableName);
        int index = 0;
        
        Vector<ProfileSettings> rows = new Vector();
        for (ColumnMeta column: metaArray) {
            if (column.isPrimaryKey()) {
                ProfileSettings values = new ResultRow();
                values.setValue("TABLE", column.getTableName());
                values.setValue("NON_UNIQUE", "0");
                values.setValue("KEY_NAME", "PRIMARY");
                values.setValue("SEQ_IN_INDEX", ++index + "");
                values.setValue("COLUMN_NAME", column.getName());
                values.setValue("NULL", "");
                values.setValue("INDEX_TYPE", "BTREE");
                values.setValue("COMMENT", "");
                values.setValue("INDEX_COMMENT", "");
                rows.add(values);
            }
        }
        
        return new MetadataResult(catalogName, metas, rows);
    }
    
    /**
     * Selects every SchemaColumns.ROUTINES source column under its alias from ROUTINES.
     */
    private MetadataResult getProcedures(String dbName, Condition filter) throws HttpException {
        ColumnDescriptor[] metas = SchemaColumns.ROUTINES;
        SelectQuery query = new SelectQuery(null);
        ColumnList cols = new ColumnList();
        for (int i = 0; i < SchemaColumns.ROUTINES.length; ++i) {
            cols.add(new ColumnRef(SchemaColumns.ROUTINES[i].getSourceColumn(), SchemaColumns.ROUTINES[i].getAlias()));
        }
        query.setColumns(cols);
        query.setFrom(Schema.named("ROUTINES").toSource());
        // A caller's filter replaces the default schema restriction entirely, after DbNameRewriter
        // has turned Db comparisons into ROUTINE_SCHEMA ones; without a filter, rows are limited
        // to dbName.
        if (filter != null) {
            filter = (Condition)Expressions.rewrite(filter, null, new DbNameRewriter());
            query.setWhere(filter);
        } else {
            query.setWhere(
                new Session(new ColumnRef("ROUTINE_SCHEMA"), ComparisonOperator.EQUAL, 
                    new Literal(new EvalResult(ValueType.STRING, dbName))));
        }
        try {
            ResultSetSource source = executor.execute(new SqlStatement(null, query, StatementType.SELECT), null, 0);
            return new MetadataResult(dbName, metas, source);
        } catch (Exception e) {
            throw ErrorFactory.wrap((Throwable)e);
        }
    }

	/**
	 * Nothing is read for events: the result has the proper layout and no rows.
	 */
	private MetadataResult getEvents(Condition filter) throws HttpException {
		ColumnDescriptor[] metas = SchemaColumns.EVENTS;
        Vector<ProfileSettings> rows = new Vector();
        return new MetadataResult("INFORMATION_SCHEMA", metas, rows);
	}
	/**
	 * Reports a single fixed authentication plugin row, so the PLUGINS layout must have at least
	 * four descriptors; getPluginList builds the identical row.
	 */
	private MetadataResult getPlugins() throws HttpException{
        Vector<ProfileSettings> rows = new Vector();
        ProfileSettings params=PropertyBags.create();
        params.setValue(SchemaColumns.PLUGINS[0].getName(), "mysql_native_password");
        params.setValue(SchemaColumns.PLUGINS[1].getName(), "ACTIVE");
        params.setValue(SchemaColumns.PLUGINS[2].getName(), "AUTHENTICATION");
        params.setValue(SchemaColumns.PLUGINS[3].getName(), "GPL");
        rows.add(params);
        return new MetadataResult("INFORMATION_SCHEMA", SchemaColumns.PLUGINS, rows);
    }
	private MetadataResult getPluginList() throws HttpException{
        Vector<ProfileSettings> rows = new Vector();
        ProfileSettings  params=PropertyBags.create();
        params.setValue(SchemaColumns.PLUGINS[0].getName(), "mysql_native_password");
        params.setValue(SchemaColumns.PLUGINS[1].getName(), "ACTIVE");
        params.setValue(SchemaColumns.PLUGINS[2].getName(), "AUTHENTICATION");
        params.setValue(SchemaColumns.PLUGINS[3].getName(), "GPL");
        rows.add(params);
        return new MetadataResult("INFORMATION_SCHEMA", SchemaColumns.PLUGINS, rows);
    }	
	
	/**
	 * Like events, triggers return their layout with no rows.
	 */
	private MetadataResult getTriggers(Condition filter) throws HttpException {
		ColumnDescriptor[] metas = SchemaColumns.TRIGGERS;
		Vector<ProfileSettings> rows = new Vector();
		return new MetadataResult(currentDatabase, metas, rows); 
	}
	
	/**
	 * Lists every base table and then every view, each reported with engine InnoDB, and keeps a
	 * row only when the filter accepts its NAME value. A null array from either lookup is skipped.
	 */
	private MetadataResult getEngines(String dbName, String dbOption, Condition filter) throws Exception {
		ColumnDescriptor[] metas = SchemaColumns.ENGINES;
		Vector<ProfileSettings> rows = new Vector();
		
        // This local shadows the executor field, so the listings come from metadataSource rather
        // than the query executor.
        QueryExecutor executor = metadataSource;
        
        TableInfo[] baseTables = executor.getTables(null, null, null);
        TableInfo[] views = executor.getViews(null, null, null);

        if (baseTables != null) {
            for (TableInfo table: baseTables) {
            	ProfileSettings values = new ResultRow();
            	values.setValue("NAME", table.getName());
            	values.setValue("ENGINE", "InnoDB");
            	values.setValue("COMMENT", "");
                if (FilterUtil.matchesRow(filter, values, "NAME")) {
                	rows.add(values);
                }
            }
        }

        if (views != null) {
            for (TableInfo view: views) {
            	ProfileSettings values = new ResultRow();
            	values.setValue("NAME", view.getName());
            	values.setValue("ENGINE", "InnoDB");
            	values.setValue("COMMENT", "");
                if (FilterUtil.matchesRow(filter, values, "NAME")) {
                	rows.add(values);
                }
            }
        }
		return new MetadataResult("INFORMATION_SCHEMA", metas, rows);
	}
	
    private MetadataResult getTableNames(String dbName, String dbOption, Condition filter) throws Exception {
       // The name column is headed Tables_in_ plus the database name, so database sales gives
       // Tables_in_sales; FULL selects the layout that also shows the table type.
       String colName = "Tables_in_" + dbName;
       ColumnDescriptor[] metas = SchemaColumns.showTables((dbOption == null) ? false : dbOption.equalsIgnoreCase("FULL"),"TableName",colName,colName );
       
       // All tables and views are listed first and then filtered on their TableName value.
       Vector<ProfileSettings> rows = listTables(dbName, metadataSource);

       Vector<ProfileSettings> newRows = new Vector<ProfileSettings>();
       for (ProfileSettings rp : rows) {
           if (FilterUtil.matchesRow(filter, rp, "TableName")) {
               newRows.add(rp);
           }
       }      
        
       return new MetadataResult("INFORMATION_SCHEMA", metas, newRows);
    }
    
    /**
     * Always returns an empty result.
     */
    private MetadataResult getViews(String dbName, Condition filter) throws HttpException {
    	ColumnDescriptor[] metas = SchemaColumns.INDEXES;
    	Vector rows = new Vector();
    	return new MetadataResult(currentDatabase, metas, rows); 
    }

    /**
     * The modifier text chooses the variable scope. Names are filtered before their values are
     * read, and a name whose value is null yields no row.
     */
    private MetadataResult getVariables(String scope, Condition filter) throws HttpException {
    	ColumnDescriptor[] metas = SchemaColumns.VARIABLES;
    	VariableScope variables = catalog.getVariables(scope);
    	String[] names = variables.getNames();
    	
    	Vector<String> result = new Vector<String>();
        FilterUtil.filterNames(names, filter, result);
        
        Vector<ProfileSettings> rows = new Vector();
        for (int i = 0; i < result.size(); ++i) {
        	String name = (String)result.get(i);
        	String value = variables.getValue(name);
        	if(value != null) {
        		ProfileSettings values = new ResultRow();
        		values.setValue("VARIABLE_NAME", name);
        		values.setValue("VALUE", value);
        		rows.add(values);        			
        	}
        }
        return new MetadataResult("INFORMATION_SCHEMA", metas, rows); 
    }
    
    /**
     * Always returns no rows, with an empty name labelling the result.
     */
    private MetadataResult getGlobalStatus() throws HttpException {
    	ColumnDescriptor[] metas = SchemaColumns.STATUS;
    	Vector rows = new Vector();
    	return new MetadataResult("", metas, rows);
    }
    
    /**
     * Collects base tables and then views from the given executor, passing null for all three
     * lookup arguments. Each row is tagged BASE TABLE or VIEW in TABLE_TYPE, and a null array
     * contributes nothing.
     */
    private Vector<ProfileSettings> listTables(String dbName, QueryExecutor executor) throws Exception {
        Vector<ProfileSettings> result = new Vector();
        TableInfo[] baseTables = executor.getTables(null, null, null);
        TableInfo[] views = executor.getViews(null, null, null);

        if (baseTables != null) {
            for (TableInfo table: baseTables) {
                ProfileSettings values = new ResultRow();
                values.setValue("SchemaName", table.getSchema());
                values.setValue("TableName", table.getName());
                values.setValue("TABLE_TYPE", "BASE TABLE");
                result.add(values);
            }
        }

        if (views != null) {
            for (TableInfo view: views) {
                ProfileSettings values = new ResultRow();
                values.setValue("SchemaName", view.getSchema());
                values.setValue("TableName", view.getName());
                values.setValue("TABLE_TYPE", "VIEW");
                result.add(values);
            }
        }
        return result;
    }

    public void setStatement(SqlStatement statement) {
        this.statement = statement;
    }
    
    /**
     * Casts the statement's command to ShowCommand and dispatches on its kind code; any code not
     * listed is reported as a syntax error with code 393220. Kinds 12 and 38 both yield the fixed
     * plugin row, and the column, create-table and key listings take their database from
     * currentDatabase.
     */
    public QueryResult execute() throws Exception {
        ShowCommand query = (ShowCommand)statement.getCommand();
        switch (query.getKind()) {
            case 2: return getCharacterSets(query.getFilter());
            case 3: return getCollations(query.getFilter());
            case 4: return getColumns(currentDatabase, query.getModifier(), query.getTableName(), query.getFilter());
            case 7: return getRoutines(query.getDatabaseName(), query.getRoutineName());
            case 8: return getCreateTable(query.getTable());
            case 10: return getSchemata();
            case 12: return getPluginList(); 
            case 15: return getTriggers(query.getFilter());
            case 17: return getPrimaryKeys(currentDatabase, query.getTableName());
            case 25: return getProcedures(currentDatabase, query.getFilter());
            case 31: return  getEvents(query.getFilter());
            case 32: return  getEngines(currentDatabase,query.getModifier(),query.getFilter());
            case 33: return getTableNames(currentDatabase,query.getModifier(),query.getFilter());
            case 34: return  getViews(query.getTableName(),query.getFilter());
            case 35: return  getVariables(query.getModifier(),query.getFilter());
            case 36: return getGlobalStatus();
            case 38: return getPlugins();
            case 39: return getDatabaseDefinitions();
            default:
                throw ErrorFactory.wrap(RequestBuilder.format("Syntax error.").withCode(393220).build());
        }
    }
    
    // Maps comparisons on the Db column onto ROUTINE_SCHEMA.
    class DbNameRewriter implements RewriteRule {

        /**
         * Accepts any comparison with a column reference on either side, whatever the column is;
         * rewrite performs the name check.
         */
        @Override
        public boolean matches(Element src, Element path) {
            if (src instanceof Session && 
                    (((Session)src).getLeft() instanceof ColumnRef 
                    || ((Session)src).getRight() instanceof ColumnRef)) {
                return true;
            }
            return false;
        }

        /**
         * Swaps each column-reference side for ROUTINE_SCHEMA when the comparison's column name is
         * Db, ignoring case, so Db = 'x' becomes ROUTINE_SCHEMA = 'x'. The original node is
         * returned when neither side changed; otherwise a new Session with the same operator is
         * returned.
         */
        @Override
        public Element rewrite(Element src, Element path) {
            Session logical = (Session)src;
            Element left = logical.getLeft();
            Element right = logical.getRight();
            if (left instanceof ColumnRef && ConfigUtil.equalsIgnoreCase("Db", logical.getColumnName()))
            {
                left = new ColumnRef("ROUTINE_SCHEMA");
            }
            if (right instanceof ColumnRef && ConfigUtil.equalsIgnoreCase("Db", logical.getColumnName()))
            {
                right = new ColumnRef("ROUTINE_SCHEMA");
            }
            if (left == logical.getLeft() && right == logical.getRight()) {
                return src;
            } else {
                return new Session(left, logical.getOperator(), right);
            }
        }
    }
}
