package ValtaZa;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;

public class TableDataReader implements TableAction {
  // Methods

  @Override
  public void execute(Context context, ResultSink resultSink, RequestContext
   reqContext) throws ConfigException {
    String tableName = reqContext.getConfig().getProperty("tablename");

    SchemaLookup schemaLookup = context.getTableSchema(context.getCatalog(), context.getSchema(), tableName, true);

    if (context.getOption(ContextOption.QueryFullMetadata) != null) {

      ArrayList<ColumnDescriptor> colList = new ArrayList<ColumnDescriptor>();

      String[] str = StringUtil.sortedKeys(loadStaticScripts(context));

      for (String tableStr: str){
        TableDescriptor table = schemaLookup.getTable(tableStr);
        String staticTableStr = loadStaticScripts(context).get(tableStr).toString();

        addTableColumns(table,staticTableStr ,context,colList);
      }
      ColumnMetadata.writeColumns(colList, reqContext.getConfig());

      ReportHandler reportHandler = new ReportHandler();
      reportHandler.execute(context, resultSink, reqContext);

      return;
    }

    TableDescriptor table = schemaLookup.getTable(tableName);

    if (!StringUtil.isBlank(table.getProperty("other:dataUrl")))
    {
      ReportHandler reportHandler = new ReportHandler();
      reportHandler.execute(context, resultSink, reqContext);

      return;
    }

    ArrayList<String> tableFields = new ArrayList<String>();

    ArrayList<ColumnDescriptor> descriptors = ColumnMetadata.getColumns(tableName, (loadStaticScripts(context).get(tableName.toLowerCase()) != null ? loadStaticScripts(context).get(tableName.toLowerCase()).toString() : null), context);

    
    for (ColumnDescriptor descriptor : descriptors) {
      tableFields.add(descriptor.getName());
    }

    String connector = table.getProperty("other:connectorName");
    boolean tableWasWritten = ConnectorUtil.isTableAllowed(reqContext.getConfig(), context);

    String responseMethod = StringUtil.orDefault(context.getProperty("ConnectorDataFormat"), "CSV");

    if (StringUtil.equalsIgnoreCase(responseMethod, "CSV")){

      CsvHandler csvHandler = new CsvHandler(descriptors, tableFields, tableWasWritten, connector);
      csvHandler.execute(context, resultSink, reqContext);
    }else if(StringUtil.equalsIgnoreCase(responseMethod, "JSON")){

      JsonHandler jsonHandler = new JsonHandler(descriptors, tableFields, tableWasWritten, connector);
      jsonHandler.execute(context,resultSink,reqContext);
    }else{
      throw ErrorFactory.create(327683, "The specified Connector Data Format is not supported.", new Object[0]);
    }
  }

  private Hashtable loadStaticScripts(Context context) {
    Hashtable scripts = new Hashtable();

    try{
      // Collect the INTERNAL.RSD scripts, keyed by lower-cased table name
      RsbEngine engine = new RsbEngine(context, null);

      for (ProfileSettings settings: engine.listObjects()) {
        String filename = settings.getProperty("rsb:filename");
        if (filename.toUpperCase().endsWith("INTERNAL.RSD"))
          scripts.put(filename.substring(0,filename.length()-12).toLowerCase(), filename);
      }

    } catch (Exception e) {
      if (context.getLogger() != null)
        context.getLogger().log(3, LogCategory.GENERAL, "Unable to load static scripts.");
    }
    return scripts;

  }
  private void addTableColumns(TableDescriptor table, String tableScript, Context context, ArrayList<ColumnDescriptor> colList) throws ConfigException {
    for(ColumnDescriptor.Builder builder: ColumnMetadata.getColumnBuilders(table.getSchemaName(), table.getCatalogName(), table.getTableName(), tableScript, context)){
      ColumnDescriptor col = null;
      if(StringUtil.equalsIgnoreCase(table.getTableType(), "VIEW")){
        builder.setReadOnly(true);
      }
      builder.setHidden(true);
      col= builder.build();
      colList.add(col);
    }
  }


  public class ReportHandler implements TableAction, RowListener {


    // Fields
    private boolean useSimpleNames = false;

    private String catalog;
    private String schema;
    private String tableName;

    // Methods

    @Override
    public void execute(Context context, ResultSink resultSink, RequestContext
     reqContext) throws ConfigException {
      useSimpleNames = StringUtil.toBoolean(context.getProperty("UseSimpleNames"), false);

      catalog = context.getCatalog();
      schema = context.getSchema();
      tableName = reqContext.getConfig().getProperty("tablename");

      String url = ConnectorUtil.getBaseUrl(context) + "/report";
      Request request = ConnectorUtil.createRequest(context, url);
      request.setAccept("application/json");

      JsonTableStream stream = ConnectorUtil.createQueryWithSecondary(reqContext.getConfig(), "/json/reports", "/json/reports/properties",this, true);

      RequestRunner runner = new RequestRunner(request, stream);
      runner.run();
    }

    // RowListener methods


    @Override
    public void onRow(ConnectionConfig config) throws ConfigException{
      ProfileSettings settings = config.getRow();

      String name = settings.getProperty("name");
      String type = mapDataType(settings.getProperty("datatype"));
      int maxLength = StringUtil.toInt(settings.getProperty("maxlength"), -1);

      if (!StringUtil.isBlank(tableName) && !StringUtil.equalsIgnoreCase(tableName, name))
        return;

      if (!StringUtil.isBlank(name)) {
        config.setValue("TableName", useSimpleNames ? StringUtil.simplifyName(name) : name);
        config.setValue("ColumnName", settings.getProperty("properties.name"));
        config.setValue("DataTypeName", type);

        if (SqlTypes.typeCode(type) == 3) {
          config.setValue("NumericScale", settings.getProperty("scale"));
          config.setValue("NumericPrecision", "38");
        } else {
          config.setValue("Scale", "-1");
        }

        if (maxLength > 0 && SqlTypes.typeCode(type) == 12)
          config.setValue("ColumnSize", maxLength + "");

        config.setValue("Description", "Dynamic field");
        config.setValue("BaseSchemaName", schema);
        config.setValue("BaseCatalogName", catalog);
        config.setValue("IsReadOnly", "true");
        config.setValue("IsStandardColumn", StringUtil.booleanText(false));
        config.addRow();
      }
    }


    /**
     * Maps a report column data type to a column type name.
     */
    private String mapDataType(String type) {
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

  public class CsvHandler implements TableAction, RowCallback {
    // Fields

    private ConnectionConfig config;
    private ArrayList<ColumnDescriptor> columns;
    private ArrayList<String> names;
    private final String connectorName;
    private final boolean shouldWriteColumns;

    // Constructors

    public CsvHandler(ArrayList<ColumnDescriptor> columns, ArrayList<String> names, boolean shouldWriteColumns, String connectorName) {
      this.columns = columns;
      this.names = names;
      this.shouldWriteColumns = shouldWriteColumns;
      this.connectorName = connectorName;
    }

    // Methods

    @Override
    public void execute(Context context, ResultSink resultSink, RequestContext
     reqContext) throws ConfigException {
      this.config = reqContext.getConfig();

      if (this.shouldWriteColumns)
        ColumnMetadata.writeColumns(this.columns, reqContext.getConfig());

      ProfileSettings request = ConnectorUtil.createCsvRequest(reqContext.getConfig(), context, reqContext.getConfig().getProperty("tablename"), connectorName);
      request.setProperty("op", "columns");
      request.setProperty("pushTableNameLowerCased", "false");
      request.setProperty("errormessagepath", "/status/message");
      request.setProperty("errormessageencoding", "text/xml;charset=UTF-8");

      try{
        reqContext.getConfig().runRequest(new ReadRequest(), request, this);
      } catch(ApiErrorException ex){
        if(StringUtil.containsText(StringUtil.getMessage(ex), "defined or translated for company", false)){
          ex.setReportable(false);
        }
        throw ex;
      }
      
    }

    // RowCallback methods


    @Override
    public void onRow(ProfileSettings row) throws ConfigException {
      if (!names.contains(row.getProperty("columnname"))) {
        config.setValue("IsStandardColumn", StringUtil.booleanText(false));
        config.addRow();
      }
    }
  }
  public class JsonHandler implements TableAction, RowListener{

    private FieldCollector collector = new FieldCollector();

    private ArrayList<ColumnDescriptor> columns;
    private ArrayList<String> names;
    private final String connectorName;
    private final boolean writeTableName;
    private boolean rowScan = true;

    public JsonHandler(ArrayList<ColumnDescriptor> columns, ArrayList<String> names, boolean shouldWriteColumns, String connectorName){
      this.columns = columns;
      this.names = names;
      this.writeTableName = shouldWriteColumns;
      this.connectorName = connectorName;
    }

    @Override
    public void execute(Context context, ResultSink resultSink, RequestContext reqContext) throws ConfigException{

      this.rowScan = StringUtil.equalsIgnoreCase(context.getProperty("TypeDetectionScheme"), "RowScan");

      String url = ConnectorUtil.getConnectorUrl(context, connectorName);
      Request request = ConnectorUtil.createRequest(context, url);
      request.setAccept("application/json");
      JsonTableStream stream = ConnectorUtil.createQueryWithSecondary(reqContext.getConfig(),"/json/data",null,this, false);
      RequestRunner runner = new RequestRunner(request, stream);
      runner.setErrorListener(new ResponseErrorHandler());
      runner.run();

      addFields(reqContext.getConfig(), context, connectorName);
    }

    @Override
    public void onRow(ConnectionConfig config) throws ConfigException{
      for (String name : config.getRow().getNames()) {
        if(this.rowScan)
          collector.addValue(name, config.getRow().getProperty(name));
        else
          collector.addType(name, "string");
      }
    }

    private void addFields(ConnectionConfig config, Context context, String connector) throws ConfigException {
      String tableName = connector;
      if (writeTableName) {
        tableName = config.getProperty("tablename");
        ColumnMetadata.writeColumns(columns, config);
      }

      Hashtable fields = collector.getFieldMap();
      fields.remove("_op");
      fields.remove("operationname");
      fields.remove("tablename");

      StringUtil.sort(collector.getFieldNames(), new NameComparator());


      for (String fieldName : collector.getFieldNames()) {
        FieldInfo field = (FieldInfo) fields.get(fieldName);
        if (field != null && !names.contains(field.getName())) {
          config.setValue("TableName", tableName);
          config.setValue("ColumnName", field.getName());
          config.setValue("DataTypeName", field.getDataType());
          config.setValue("Description", "Dynamic field");
          config.setValue("BaseSchemaName", context.getSchema());
          config.setValue("BaseCatalogName", context.getCatalog());
          config.setValue("IsReadOnly", "true");
          config.setValue("IsStandardColumn", StringUtil.booleanText(false));
          config.addRow();
        }
      }
    }
  }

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

  public class ResponseErrorHandler implements ResponseListener {


    @Override
    public void onResponse(int code, byte[] response, ConfigException error) throws ConfigException {
      if (error == null)
        return;

      if (StringUtil.containsText(StringUtil.getMessage(error), "defined or translated for company", false) && error instanceof ApiErrorException)
        ((ApiErrorException) error).setReportable(false);

      throw error;
    }

    @Override
    public void onMessage(String message) {
    }

  }
}
