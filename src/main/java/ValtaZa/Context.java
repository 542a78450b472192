package ValtaZa;

/**
 * The caller's connection: its settings, log and metadata cache
 */
public class Context extends ProfileSettings implements Config {
  private RequestTransport log;
  private MetaCache metaCache = new MetaCache();
  private QuerySettings settings;
  private final QueryCache queryCache = new QueryCache();
  private ObjectCache objectCache;
  private final java.util.Map<String, Object> objects = new java.util.HashMap<>();
  private final ServerInfo server = new ServerInfo();
  private final SchemaRecorder schemaRecorder = new SchemaRecorder();

  /**
   * the log; one that drops every line when none is set
   */
  public RequestTransport getLog() {
    return log != null ? log : (level, category, message) -> {
    };
  }

  public void setLog(RequestTransport log) {
    this.log = log;
  }

  public String getLocation() {
    return getValue("Location");
  }

  public String getSchema() {
    return getValue("Schema");
  }

  public String getCatalog() {
    return getValue("Catalog");
  }

  public String getId() {
    return Integer.toHexString(System.identityHashCode(this));
  }

  public int getInt(String name, int defaultValue) {
    return ConfigUtil.parseInt(getValue(name), defaultValue);
  }

  /**
   * what the connection keeps between queries, such as the schema.ini files read
   */
  public QuerySettings getSettings() {
    if (settings == null) {
      settings = new QuerySettings();
      settings.maxRows = getInt("MaxRows", -1);
    }
    return settings;
  }

  /**
   * the results CACHE QUERY keeps, by name
   */
  public QueryCache getQueryCache() {
    return queryCache;
  }

  public FunctionResolver getFunctionResolver() {
    return new FunctionResolver(this);
  }

  /**
   * refuses a feature that the licence does not grant; no licence here grants any
   */
  public void checkAccess(int feature, String name) throws ConfigException {
    throw ErrorFactory.error("The feature {0} is not available with this licence.", name);
  }

  /**
   * the columns of the table, as the connection's providers list them
   */
  public ColumnCatalog findColumns(String catalog, String schema, String table) throws HttpException {
    ColumnCatalog columns = new ColumnCatalog();
    try {
      columns.addAll(java.util.Arrays.asList(createProvider(true).getColumns(catalog, schema, table, null)));
    } catch (HttpException e) {
      throw e;
    } catch (Exception e) {
      throw ErrorFactory.wrap(e);
    }
    return columns;
  }

  /**
   * the names of the tables in the metadata cache
   */
  public ObjectCache getObjectCache() {
    if (objectCache == null) {
      objectCache = new ObjectCache(metaCache::keySet);
    }
    return objectCache;
  }

  public ValueFormatter getValueFormatter() {
    return ValueFormatter.DEFAULT.create();
  }

  public MetaCache getMetaCache() {
    return metaCache;
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    return ConfigUtil.toBoolean(getValue(name), defaultValue);
  }

  /**
   * a setting the caller handed in as an object (such as a class for PagingMode or QuerySlicer), else its text
   */
  public Object getSetting(String name) {
    return objects.containsKey(name) ? objects.get(name) : getValue(name);
  }

  public Object getSetting(String name, Object defaultValue) {
    Object value = getSetting(name);
    return value == null ? defaultValue : value;
  }

  public void setSetting(String name, Object value) {
    objects.put(name, value);
  }

  /**
   * whether names are given in upper case; they keep the case the scripts give them
   */
  public boolean isUpperCaseNames() {
    return false;
  }

  public boolean isReadOnlyMode() {
    return getBoolean("ReadOnly", false);
  }

  public int getTimeout() {
    return getInt("Timeout", 0);
  }

  public TypeMapper getTypeMapper() {
    return new TypeMapper();
  }

  /**
   * the options that change a query before it is run: none
   */
  public java.util.Hashtable getQueryOptions() {
    return new java.util.Hashtable();
  }

  /**
   * how a statement's tables are resolved when it names columns a script does not describe: 0, by the statement alone
   */
  public int getResolveOptions() {
    return 0;
  }

  /**
   * how parameter markers are bound: 0, by position and by name
   */
  public int getParameterMode() {
    return 0;
  }

  public boolean isParameterBindingDisabled() {
    return false;
  }

  /**
   * whether column listings are skipped; they are not
   */
  public boolean skipsColumnMetadata() {
    return false;
  }

  /**
   * whether CREATE, DROP or ALTER (the verb) runs without checking the methods of the script; it does not
   */
  public boolean allowsUncheckedDdl(String verb) {
    return false;
  }

  public ServerInfo getServerInfo() {
    return server;
  }

  public ServerInfo getFeatures() {
    return server;
  }

  public ServerInfo getSession() {
    return server;
  }

  public SchemaRecorder getSchemaRecorder() {
    return schemaRecorder;
  }

  /**
   * the host's provider of table descriptions: none without a host
   */
  public MetadataProvider getMetadataProvider() {
    return null;
  }

  /**
   * the definitions of the tables a statement names, by lower-case name, when no script describes them: none
   */
  public java.util.Hashtable getTableDefinitions(Schema target) {
    return new java.util.Hashtable();
  }

  public CatalogInfo[] getCatalogs() throws Exception {
    return createProvider(true).getCatalogs();
  }

  public CatalogSchema[] getSchemas(String catalog) throws Exception {
    return createProvider(true).getSchemas(catalog);
  }

  public ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
    return createProvider(true).getProcedureParameters(catalog, schema, procedure);
  }

  /**
   * the tables of the catalog and schema; refresh: read them anew (they always are)
   */
  public SchemaLookup getTableSchema(String catalog, String schema, String table, boolean refresh) {
    return new SchemaLookup(this, catalog, schema);
  }

  public TableList getTableList(String catalog, String schema, String table, boolean refresh) throws Exception {
    TableList tables = new TableList();
    tables.addAll(java.util.Arrays.asList(createProvider(true).getTables(catalog, schema, table, new String[] {"TABLE"})));
    return tables;
  }

  public TableList getViewList(String catalog, String schema, String view, boolean refresh) throws Exception {
    TableList views = new TableList();
    views.addAll(java.util.Arrays.asList(createProvider(true).getTables(catalog, schema, view, new String[] {"VIEW"})));
    return views;
  }

  /**
   * the providers of the connection's scripts; fresh: a chain of its own (each call makes one)
   */
  public ChainedProvider createProvider(boolean fresh) throws Exception {
    return MetadataReader.buildPipeline(this, EngineType.DEFAULT, null);
  }
}
