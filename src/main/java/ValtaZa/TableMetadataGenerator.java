package ValtaZa;

import java.util.ArrayList;

public class TableMetadataGenerator
  implements SchemaOperation, RowHandler
{
  private TypeDetector typeConverter;
  private FileSourceConfig tableInfo;
  private ArrayList<String> columnNames;
  private boolean schemaless = false;
  private boolean scanRows = false;
  private String typeDetectionScheme;

  @Override
  public String getResultName() { return null; }

  @Override
  public void execute(ConnectionConfig config) throws ConfigException
  {
    ConnectionInfo connection = (ConnectionInfo)config.getObject("connection");

    String catalog = StringUtil.defaultIfEmpty(config.getString("CatalogName"), connection.getCatalog());
    String schema = StringUtil.defaultIfEmpty(config.getString("SchemaName"), connection.getSchema());
    String tableName = config.getString("TableName");

    TableDescriptor table = TableLookup.findTable(connection, catalog, schema, tableName, true, true);
    String uri = table.getProperty("other:uri");

    this.tableInfo = FileSourceConfig.create(config, config.getSettings(), uri, connection.getContext());

    this.typeDetectionScheme = StringUtil.defaultIfEmpty(config.getString("TypeDetectionScheme"), "RowScan");

    if (StringUtil.equalsIgnoreCase(this.typeDetectionScheme, "ColumnCount")) {
      this.columnNames = new ArrayList();

      int count = StringUtil.parseInt(config.getString("ColumnCount"), 10);

      for (int k = 0; k < count; k++) {
        this.columnNames.add("Col" + k);
      }

      if (this.tableInfo.includeResourceColumns) {
        this.columnNames.add("_ResourceURI");
      }

      if (this.tableInfo.userOwnNumbers) {
        this.columnNames.add("RowNumber");
      }

      emitColumnRows(config, this.columnNames, table);
    } else {
      buildColumnMetadata(config, table);
    }
  }

  private void buildColumnMetadata(ConnectionConfig config, TableDescriptor table)
    throws ConfigException
  {
    if (StringUtil.isNullOrWhitespace(this.tableInfo.uri)) {
      throw TransportExceptions.create(ErrorBuilder.format("A table could not be found that matches {0}.", table.getName()).withCategory(Protocol.METADATA).build());
    }

    if ((this.tableInfo.schemaIni != null) && (!this.tableInfo.schemaIni.getColumns().isEmpty())) {
      ArrayList list = this.tableInfo.schemaIni.getColumns();
      boolean isView = StringUtil.equalsIgnoreCase(table.getType(), "VIEW");

      for (ProfileSettings column : (ArrayList<ProfileSettings>) list) {
        ProfileSettings row = config.newRow();
        row.select("*");

        for (String key : column.getKeys()) {
          row.set(key, column.get(key));
        }

        row.set("TableName", table.getName());
        row.set("BaseSchemaName", table.getSchema());
        row.set("BaseCatalogName", table.getCatalog());

        row.set("IsStandardColumn", StringUtil.toBooleanString(false));

        if (isView)
          row.set("IsReadOnly", "true");
        else {
          row.set("ColumnCapabilities", StringUtil.toIntString(6));
        }

        config.pushRow();
      }
    } else {
      if (StringUtil.equalsIgnoreCase(this.typeDetectionScheme, "None")) {
        this.schemaless = true;
      } else {
        this.scanRows = true;
        TypeDetectionOptions options = new TypeDetectionOptions();
        options.setIgnoredTypes(config.getString("ignoretypes"));

        String dateFormats = config.getString("PreferredDateFormats");
        if (!StringUtil.isEmpty(dateFormats)) {
          options.dateFormats = StringUtil.splitList(dateFormats, true, ";");
        }

        String timeFormats = config.getString("PreferredTimeFormats");
        if (!StringUtil.isEmpty(timeFormats)) {
          options.timeFormats = StringUtil.splitList(timeFormats, true, ";");
        }

        String culture = config.getString("culture");
        if (!StringUtil.isEmpty(culture)) {
          options.culture = culture;
        }

        this.typeConverter = new TypeDetector(options);
      }

      ProfileSettings settings = config.createSettings();
      StringUtil.copySettings(config.getSettings(), settings, false);
      settings.set("pushempty", "true");
      if ((this.tableInfo.rowScanDepth > 0) && (!this.schemaless))
        settings.set("limit", this.tableInfo.rowScanDepth + "");
      else if (this.schemaless)
        settings.set("limit", "1");
      config.runQuery(new DelimitedDataReader(), settings, this, config.createSettings());

      if (this.columnNames != null)
        emitColumnRows(config, this.columnNames, table);
    }
  }

  @Override
  public void onRow(ProfileSettings row)
    throws ConfigException
  {
    if (this.columnNames == null) {
      KeyListParser parser = new KeyListParser(row.getKeyString());
      parser.parse();

      this.columnNames = ((ArrayList)parser.getResult());

      if (!this.scanRows) {
        return;
      }
    }

    for (String name : this.columnNames)
      this.typeConverter.addSample(name, row.get(name));
  }

  private void emitColumnRows(ConnectionConfig config, ArrayList<String> names, TableDescriptor table)
    throws ConfigException
  {
    boolean isView = StringUtil.equalsIgnoreCase(table.getType(), "VIEW");

    for (String name : names) {
      if (StringUtil.isEmpty(name))
        continue;
      config.newRow().select("*");

      config.setRowValue("ColumnName", this.tableInfo.useSimpleColumnNames ? StringUtil.simplifyName(name) : name);
      config.setRowValue("TableName", table.getName());
      config.setRowValue("BaseSchemaName", table.getSchema());
      config.setRowValue("BaseCatalogName", table.getCatalog());

      boolean isRowNumber = StringUtil.equalsIgnoreCase(name, "RowNumber");

      config.setRowValue("IsKey", StringUtil.toBooleanString(isRowNumber));
      config.setRowValue("IsStandardColumn", StringUtil.toBooleanString(false));

      String dataType = "string";

      if (this.scanRows) {
        dataType = this.typeConverter.getType(name);
        if (StringUtil.equalsIgnoreCase(dataType, "unknown"))
          dataType = "string";
        else if (StringUtil.equalsIgnoreCase(dataType, "currency")) {
          dataType = "decimal";
        }
      }

      config.setRowValue("DataTypeName", dataType);

      config.setRowValue("Description", "This is a generated column, no description is available.");

      config.setRowValue("other:uri", config.getString("other:uri"));
      config.setRowValue("other:internalname", name);

      if ((this.tableInfo.includeResourceColumns) && (StringUtil.equalsIgnoreCase("_ResourceURI", name))) {
        config.setRowValue("@isschema", "true");
        config.setRowValue("Required", "false");
        config.setRowValue("IsReadOnly", "true");
        config.setRowValue("Description", "The URI of the CSV Resource.");
        config.setRowValue("IsStandardColumn", StringUtil.toBooleanString(true));
      } else if (isView) {
        config.setRowValue("IsReadOnly", "true");
      } else {
        config.setRowValue("other:ColumnCapabilities", isRowNumber ? "3" : "6");
      }

      config.pushRow();
    }
  }
}
