/*
 * Produces column metadata rows for one table, choosing among three paths. With the
 * QueryFullMetadata setting, it gathers hidden columns for every table that has an INTERNAL.RSD
 * script, writes them, then lets ReportHandler add report columns. A table with an other:dataUrl
 * property goes to ReportHandler alone. Otherwise the table's static columns are read and handed
 * to CsvHandler or JsonHandler, chosen by ConnectorDataFormat, which push each dynamic column not
 * already among them. Every handler emits a column by setting input values on the config and
 * calling push.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;

public class TableDataReader implements TableAction {
  // Methods

  @Override
  public void execute(Context context, ResultSink resultSink, RequestContext
   reqContext) throws HttpException {
    String tableName = reqContext.getConfig().getProperty("tablename");

    // The table name comes from the request's tablename property; the schema lookup uses the
    // current catalog and schema.
    SchemaLookup schemaLookup = context.getTableSchema(context.getCatalog(), context.getSchema(), tableName, true);

    if (context.getSetting(ConnectionConfig.QueryFullMetadata) != null) {

      ArrayList<ColumnInfo> colList = new ArrayList<ColumnInfo>();

      // Tables are visited in sorted key order, each key being a lower-cased name from
      // loadStaticScripts. That method builds a new map on every call, so the loop scans the
      // scripts again for each table.
      String[] str = StringUtil.sortedKeys(loadStaticScripts(context));

      for (String tableStr: str){
        TableInfo table = schemaLookup.getTable(tableStr);
        String staticTableStr = loadStaticScripts(context).get(tableStr).toString();

        addTableColumns(table,staticTableStr ,context,colList);
      }
      // Static columns are written before the report columns that ReportHandler then pushes.
      MetadataReader.writeColumns(colList, reqContext.getConfig());

      ReportHandler reportHandler = new ReportHandler();
      reportHandler.execute(context, resultSink, reqContext);

      return;
    }

    TableInfo table = schemaLookup.getTable(tableName);

    // A table carrying a data URL gets only report columns, so neither the static script nor a
    // connector call is used.
    if (!StringUtil.isNullOrWhitespace(table.getProperty("other:dataUrl")))
    {
      ReportHandler reportHandler = new ReportHandler();
      reportHandler.execute(context, resultSink, reqContext);

      return;
    }

    ArrayList<String> tableFields = new ArrayList<String>();

    // Static columns come from the table's INTERNAL.RSD script when one exists under the
    // lower-cased name; otherwise null is passed to getColumns.
    ArrayList<ColumnInfo> descriptors = MetadataReader.getColumns(tableName, (loadStaticScripts(context).get(tableName.toLowerCase()) != null ? loadStaticScripts(context).get(tableName.toLowerCase()).toString() : null), context);

    
    for (ColumnInfo descriptor : descriptors) {
      // Names of the static columns. Both data handlers skip any dynamic column whose name is
      // already listed here.
      tableFields.add(descriptor.getColumnName());
    }

    String connector = table.getProperty("other:connectorName");
    // Passed to the handler as shouldWriteColumns; it decides whether the static columns are
    // written before the dynamic ones.
    boolean tableWasWritten = ConnectorUtil.isTableAllowed(reqContext.getConfig(), context);

    // Defaults to CSV when the setting is empty. Case is ignored, and any value other than CSV or
    // JSON throws error 327683.
    String responseMethod = StringUtil.ifEmpty(context.getValue("ConnectorDataFormat"), "CSV");

    if (StringUtil.equalsIgnoreCase(responseMethod, "CSV")){

      CsvHandler csvHandler = new CsvHandler(descriptors, tableFields, tableWasWritten, connector);
      csvHandler.execute(context, resultSink, reqContext);
    }else if(StringUtil.equalsIgnoreCase(responseMethod, "JSON")){

      JsonHandler jsonHandler = new JsonHandler(descriptors, tableFields, tableWasWritten, connector);
      jsonHandler.execute(context,resultSink,reqContext);
    }else{
      throw ErrorFactory.create("327683", "The specified Connector Data Format is not supported.", new Object[0]);
    }
  }

  /**
   * Maps each INTERNAL.RSD script to a key made of its filename without the 12-character suffix,
   * lower-cased, so OrdersINTERNAL.RSD becomes orders. The suffix test ignores case. A failure
   * while listing is logged at level 3, and the entries gathered until then are returned, possibly
   * none.
   */
  private Hashtable loadStaticScripts(Context context) {
    Hashtable scripts = new Hashtable();

    try{
      // Collect the INTERNAL.RSD scripts, keyed by lower-cased table name
      RsbEngine engine = new RsbEngine(context, null);

      for (ProfileSettings settings: engine.listObjects()) {
        String filename = settings.getValue("rsb:filename");
        if (filename.toUpperCase().endsWith("INTERNAL.RSD"))
          scripts.put(filename.substring(0,filename.length()-12).toLowerCase(), filename);
      }

    } catch (Exception e) {
      if (context.getLog() != null)
        context.getLog().log(3, LogCategory.GENERAL, "Unable to load static scripts.");
    }
    return scripts;

  }
  /**
   * Builds one column per builder from the table's script. Every column is hidden, and the columns
   * of a table whose type is VIEW are also read-only.
   */
  private void addTableColumns(TableInfo table, String tableScript, Context context, ArrayList<ColumnInfo> colList) throws ConfigException {
    for(ColumnInfo.Builder builder: MetadataReader.getColumnBuilders(table.getCatalog(), table.getSchema(), table.getName(), tableScript, context)){
      ColumnInfo col = null;
      if(StringUtil.equalsIgnoreCase(table.getType(), "VIEW")){
        builder.readOnly(true);
      }
      builder.hidden(true);
      col= builder.build();
      colList.add(col);
    }
  }


  /**
   * Requests report data and turns each returned row into a read-only, non-standard column. onRow
   * relies on the catalog, schema and table name that execute stores before running the request.
   */
  public class ReportHandler implements TableAction, RowListener {


    // Fields
    private boolean useSimpleNames = false;

    private String catalog;
    private String schema;
    private String tableName;

    // Methods

    @Override
    public void execute(Context context, ResultSink resultSink, RequestContext
     reqContext) throws HttpException {
      // onRow reads these fields while runner.run() is in progress, so they must be set before the
      // request runs.
      useSimpleNames = StringUtil.toBoolean(context.getValue("UseSimpleNames"), false);

      catalog = context.getCatalog();
      schema = context.getSchema();
      tableName = reqContext.getConfig().getProperty("tablename");

      String url = ConnectorUtil.getBaseUrl(context) + "/report";
      Request request = ConnectorUtil.createRequest(context, url);
      request.setAccept("application/json");

      // This handler is passed to the stream as its row listener.
      JsonTableStream stream = ConnectorUtil.createQueryWithSecondary(reqContext.getConfig(), "/json/reports", "/json/reports/properties",this, true);

      RequestRunner runner = new RequestRunner(request, stream);
      runner.run();
    }

    // RowListener methods


    @Override
    public void onRow(ConnectionConfig config) throws HttpException{
      ProfileSettings settings = config.getRow();

      String name = settings.getValue("name");
      String type = mapDataType(settings.getValue("datatype"));
      int maxLength = StringUtil.parseInt(settings.getValue("maxlength"), -1);

      // When a table name was requested, rows whose name differs (ignoring case) are skipped. With
      // no table name, every row that has a name is pushed.
      if (!StringUtil.isNullOrWhitespace(tableName) && !StringUtil.equalsIgnoreCase(tableName, name))
        return;

      if (!StringUtil.isNullOrWhitespace(name)) {
        config.setInputValue("TableName", useSimpleNames ? StringUtil.simplifyName(name) : name);
        config.setInputValue("ColumnName", settings.getValue("properties.name"));
        config.setInputValue("DataTypeName", type);

        // Type code 3 takes the report's scale and a fixed precision of 38; every other type gets
        // scale -1.
        if (SqlTypes.fromName(type) == 3) {
          config.setInputValue("NumericScale", settings.getValue("scale"));
          config.setInputValue("NumericPrecision", "38");
        } else {
          config.setInputValue("Scale", "-1");
        }

        // Column size is set only for a positive maxlength with type code 12. A missing or
        // unparsable value parses to -1 and is skipped.
        if (maxLength > 0 && SqlTypes.fromName(type) == 12)
          config.setInputValue("ColumnSize", maxLength + "");

        config.setInputValue("Description", "Dynamic field");
        config.setInputValue("BaseSchemaName", schema);
        config.setInputValue("BaseCatalogName", catalog);
        config.setInputValue("IsReadOnly", "true");
        config.setInputValue("IsStandardColumn", StringUtil.toBooleanString(false));
        config.push();
      }
    }


    /**
     * Maps a report column data type to a column type name.
     */
    private String mapDataType(String type) {
      // Matches are exact and case-sensitive. Null or any unlisted type falls back to STRING, and
      // both numeric and percentage types become DECIMAL.
      if ("DATA_TYPE_ALPHANUMERIC".equals(type) || "DATA_TYPE_NSTRING".equals(type) || "DATA_TYPE_TEXT".equals(type))
        return "STRING";

      if ("DATA_TYPE_DATE".equals(type))
        return "DATE";

      if ("DATA_TYPE_DATETIME".equals(type))
        return "DATETIME";

      if ("DATA_TYPE_NUMERIC".equals(type))
        return "DECIMAL";

      if ("DATA_TYPE_BOOLEAN".equals(type))
        return "BOOLEAN";

      if ("DATA_TYPE_PERCENTAGE".equals(type))
        return "DECIMAL";

      return "STRING";
    }
  }

  /**
   * Fetches the table's column list from the connector as delimited data with op=columns, and
   * pushes each column that is not among the static names.
   */
  public class CsvHandler implements TableAction, ResultCallback {
    // Fields

    private ConnectionConfig config;
    private ArrayList<ColumnInfo> columns;
    private ArrayList<String> names;
    private final String connectorName;
    private final boolean shouldWriteColumns;

    // Constructors

    public CsvHandler(ArrayList<ColumnInfo> columns, ArrayList<String> names, boolean shouldWriteColumns, String connectorName) {
      this.columns = columns;
      this.names = names;
      this.shouldWriteColumns = shouldWriteColumns;
      this.connectorName = connectorName;
    }

    // Methods

    @Override
    public void execute(Context context, ResultSink resultSink, RequestContext
     reqContext) throws HttpException {
      // Kept for onRow, which pushes through this config during the call below.
      this.config = reqContext.getConfig();

      // Static columns go out first, so the dynamic ones follow them.
      if (this.shouldWriteColumns)
        MetadataReader.writeColumns(this.columns, reqContext.getConfig());

      ProfileSettings request = ConnectorUtil.createCsvRequest(reqContext.getConfig(), context, reqContext.getConfig().getProperty("tablename"), connectorName);
      request.setValue("op", "columns");
      request.setValue("pushTableNameLowerCased", "false");
      request.setValue("errormessagepath", "/status/message");
      request.setValue("errormessageencoding", "text/xml;charset=UTF-8");

      try{
        reqContext.getConfig().callOperationWithOutput(new DelimitedDataReader(), request, this, reqContext.getConfig().getInputItem());
      } catch(ApiErrorException ex){
        // Errors whose message contains this text are marked not reportable, but they are still
        // rethrown.
        if(StringUtil.contains(StringUtil.getMessage(ex), "defined or translated for company", false)){
          ex.setReportable(false);
        }
        throw ex;
      }
      
    }

    // ResultCallback methods


    @Override
    public void onRow(ProfileSettings row) throws HttpException {
      // Rows whose columnname is already a static column are skipped. Only IsStandardColumn is set
      // here before push.
      if (!names.contains(row.getValue("columnname"))) {
        config.setInputValue("IsStandardColumn", StringUtil.toBooleanString(false));
        config.push();
      }
    }
  }
  /**
   * Reads the connector's JSON data and collects every field name seen across all rows. After the
   * read it pushes the fields that are missing from the static columns.
   */
  public class JsonHandler implements TableAction, RowListener{

    private FieldCollector collector = new FieldCollector();

    private ArrayList<ColumnInfo> columns;
    private ArrayList<String> names;
    private final String connectorName;
    private final boolean writeTableName;
    /**
     * True means each value seen is passed to the collector; set from TypeDetectionScheme on each
     * execute.
     */
    private boolean rowScan = true;

    public JsonHandler(ArrayList<ColumnInfo> columns, ArrayList<String> names, boolean shouldWriteColumns, String connectorName){
      this.columns = columns;
      this.names = names;
      this.writeTableName = shouldWriteColumns;
      this.connectorName = connectorName;
    }

    @Override
    public void execute(Context context, ResultSink resultSink, RequestContext reqContext) throws HttpException{

      // Only the value RowScan, in any case, turns value scanning on; anything else types every
      // field as string.
      this.rowScan = StringUtil.equalsIgnoreCase(context.getValue("TypeDetectionScheme"), "RowScan");

      String url = ConnectorUtil.getConnectorUrl(context, connectorName);
      Request request = ConnectorUtil.createRequest(context, url);
      request.setAccept("application/json");
      JsonTableStream stream = ConnectorUtil.createQueryWithSecondary(reqContext.getConfig(),"/json/data",null,this, false);
      RequestRunner runner = new RequestRunner(request, stream);
      // Errors go through ResponseErrorHandler, which can mark a known message as not reportable.
      runner.setErrorListener(new ResponseErrorHandler());
      runner.run();

      // Runs after runner.run() returns, because the collector is filled by onRow during the read.
      addFields(reqContext.getConfig(), context, connectorName);
    }

    @Override
    public void onRow(ConnectionConfig config) throws HttpException{
      for (String name : config.getRow().getKeys()) {
        if(this.rowScan)
          collector.addValue(name, config.getRow().getValue(name));
        else
          collector.addType(name, "string");
      }
    }

    /**
     * With writeTableName, the static columns are written first and the pushed rows use the
     * request's tablename. Otherwise the rows use the connector name as table name.
     */
    private void addFields(ConnectionConfig config, Context context, String connector) throws HttpException {
      String tableName = connector;
      if (writeTableName) {
        tableName = config.getProperty("tablename");
        MetadataReader.writeColumns(columns, config);
      }

      Hashtable fields = collector.getFieldMap();
      // Drops these keys so they are not reported as columns; a removed field is missing from the
      // map and is skipped in the loop below.
      fields.remove("_op");
      fields.remove("operationname");
      fields.remove("tablename");

      // Sorts the collector's field names case-insensitively before the loop reads them.
      StringUtil.sort(collector.getFieldNames(), new NameComparator());


      for (String fieldName : collector.getFieldNames()) {
        FieldInfo field = (FieldInfo) fields.get(fieldName);
        // A field is pushed only when it is still in the map and its name is not a static column
        // name.
        if (field != null && !names.contains(field.getName())) {
          config.setInputValue("TableName", tableName);
          config.setInputValue("ColumnName", field.getName());
          config.setInputValue("DataTypeName", field.getDataType());
          config.setInputValue("Description", "Dynamic field");
          config.setInputValue("BaseSchemaName", context.getSchema());
          config.setInputValue("BaseCatalogName", context.getCatalog());
          config.setInputValue("IsReadOnly", "true");
          config.setInputValue("IsStandardColumn", StringUtil.toBooleanString(false));
          config.push();
        }
      }
    }
  }

  /**
   * Orders names case-insensitively; the raw Comparator casts both arguments to String.
   */
  static class NameComparator implements Comparator {
    private NameComparator() {
    }

    @Override
    public int compare(Object a, Object b) {
      return compareNames((String) a, (String) b);
    }

    public int compareNames(String nameA, String nameB) {
      return StringUtil.compareIgnoreCase(nameA, nameB);
    }
  }

  /**
   * Lets responses without an error pass and rethrows any error. An ApiErrorException with the
   * known message is first marked not reportable.
   */
  public class ResponseErrorHandler implements ResponseListener {


    @Override
    public void onResponse(int code, byte[] response, ConfigException error) throws ConfigException {
      if (error == null)
        return;

      if (StringUtil.contains(StringUtil.getMessage(error), "defined or translated for company", false) && error instanceof ApiErrorException)
        ((ApiErrorException) error).setReportable(false);

      throw error;
    }

    /**
     * Messages are ignored.
     */
    @Override
    public void onMessage(String message) {
    }

  }
}
