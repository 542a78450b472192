/*
 * Produces column metadata rows for a file-backed table. execute finds the table and its file
 * settings, then either names columns Col0 onward for the ColumnCount scheme, copies columns from
 * the schemaIni column list, or reads the file through DelimitedDataReader with this object as the
 * row callback to learn column names and, when scanning, sample values for type detection.
 * emitColumnRows then pushes one row per name. The columnNames, scanRows and schemaless fields
 * carry state from execute through onRow to emitColumnRows.
 */
package ValtaZa;

import java.util.ArrayList;

public class TableMetadataGenerator
  implements SchemaOperation, ResultCallback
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
  public void execute(ConnectionConfig config) throws HttpException
  {
    Context connection = (Context)config.getObject("connection");

    // Catalog and schema fall back to the connection's own when the properties are empty.
    String catalog = StringUtil.ifEmpty(config.getProperty("CatalogName"), connection.getCatalog());
    String schema = StringUtil.ifEmpty(config.getProperty("SchemaName"), connection.getSchema());
    String tableName = config.getProperty("TableName");

    TableInfo table = ConfigParser.getTableInfo(connection, catalog, schema, tableName, true, true);
    String uri = table.getProperty("other:uri");

    this.tableInfo = FileSourceConfig.create(config, config.getPrimaryItem(), uri, connection.getSettings());

    // Without a TypeDetectionScheme property RowScan is used, which takes the file-reading path
    // with type sampling.
    this.typeDetectionScheme = StringUtil.ifEmpty(config.getProperty("TypeDetectionScheme"), "RowScan");

    if (StringUtil.equalsIgnoreCase(this.typeDetectionScheme, "ColumnCount")) {
      this.columnNames = new ArrayList();

      int count = StringUtil.parseInt(config.getProperty("ColumnCount"), 10);

      // e.g. ColumnCount 3 gives Col0, Col1 and Col2, followed by _ResourceURI and RowNumber when
      // those options are on.
      for (int k = 0; k < count; k++) {
        this.columnNames.add("Col" + k);
      }

      if (this.tableInfo.includeResourceColumns) {
        this.columnNames.add("_ResourceURI");
      }

      if (this.tableInfo.userOwnNumbers) {
        this.columnNames.add("RowNumber");
      }

      // On this path scanRows stays false, so every generated column is typed string.
      emitColumnRows(config, this.columnNames, table);
    } else {
      buildColumnMetadata(config, table);
    }
  }

  private void buildColumnMetadata(ConnectionConfig config, TableInfo table)
    throws HttpException
  {
    // A blank uri is reported as no table matching the name.
    if (StringUtil.isNullOrWhitespace(this.tableInfo.uri)) {
      throw ErrorFactory.wrap(RequestBuilder.format("A table could not be found that matches {0}.", table.getName()).withCategory(Protocol.METADATA).build());
    }

    // Columns listed in schemaIni take priority over reading the file: each keeps its own
    // settings, gains the table identity and is pushed as it is.
    if ((this.tableInfo.schemaIni != null) && (!this.tableInfo.schemaIni.getColumns().isEmpty())) {
      ArrayList list = this.tableInfo.schemaIni.getColumns();
      boolean isView = StringUtil.equalsIgnoreCase(table.getType(), "VIEW");

      for (ProfileSettings column : (ArrayList<ProfileSettings>) list) {
        ProfileSettings row = config.getInputItem();
        row.select("*");

        for (String key : column.getKeys()) {
          row.setValue(key, column.getValue(key));
        }

        row.setValue("TableName", table.getName());
        row.setValue("BaseSchemaName", table.getSchema());
        row.setValue("BaseCatalogName", table.getCatalog());

        row.setValue("IsStandardColumn", StringUtil.toBooleanString(false));

        if (isView)
          row.setValue("IsReadOnly", "true");
        else {
          // Views are read-only; other tables get capability value 6, the same value
          // emitColumnRows gives ordinary columns.
          row.setValue("ColumnCapabilities", StringUtil.toText(6));
        }

        config.push();
      }
    } else {
      // Scheme None reads a single row only to learn the names; any other scheme samples values
      // into a TypeDetector built from the ignoretypes, date format, time format and culture
      // properties.
      if (StringUtil.equalsIgnoreCase(this.typeDetectionScheme, "None")) {
        this.schemaless = true;
      } else {
        this.scanRows = true;
        TypeDetectionOptions options = new TypeDetectionOptions();
        options.setIgnoredTypes(config.getProperty("ignoretypes"));

        String dateFormats = config.getProperty("PreferredDateFormats");
        if (!StringUtil.isEmpty(dateFormats)) {
          options.dateFormats = StringUtil.split(dateFormats, true, ';');
        }

        String timeFormats = config.getProperty("PreferredTimeFormats");
        if (!StringUtil.isEmpty(timeFormats)) {
          options.timeFormats = StringUtil.split(timeFormats, true, ';');
        }

        String culture = config.getProperty("culture");
        if (!StringUtil.isEmpty(culture)) {
          options.culture = culture;
        }

        this.typeConverter = new TypeDetector(options);
      }

      ProfileSettings settings = config.createItem();
      StringUtil.applyOptions(config.getPrimaryItem(), settings, false);
      settings.setValue("pushempty", "true");
      // Row scanning is capped at rowScanDepth when that is positive; with no positive depth no
      // limit is set.
      if ((this.tableInfo.rowScanDepth > 0) && (!this.schemaless))
        settings.setValue("limit", this.tableInfo.rowScanDepth + "");
      else if (this.schemaless)
        settings.setValue("limit", "1");
      // Passing this object as the callback routes the rows read into onRow.
      config.callOperationWithOutput(new DelimitedDataReader(), settings, this, config.createItem());

      // With no row read, no names were learned and no column rows are pushed.
      if (this.columnNames != null)
        emitColumnRows(config, this.columnNames, table);
    }
  }

  @Override
  public void onRow(ProfileSettings row)
    throws HttpException
  {
    // The first row's key string supplies the column names in order; without scanning that is all
    // that is needed.
    if (this.columnNames == null) {
      KeyListParser parser = new KeyListParser(row.getKeyString());
      parser.parse();

      this.columnNames = ((ArrayList)parser.getResult());

      if (!this.scanRows) {
        return;
      }
    }

    // Each column's value in this row, the first row included, becomes a type sample.
    for (String name : this.columnNames)
      this.typeConverter.addSample(name, row.getValue(name));
  }

  private void emitColumnRows(ConnectionConfig config, ArrayList<String> names, TableInfo table)
    throws HttpException
  {
    boolean isView = StringUtil.equalsIgnoreCase(table.getType(), "VIEW");

    for (String name : names) {
      // Empty names are skipped.
      if (StringUtil.isEmpty(name))
        continue;
      config.getInputItem().select("*");

      // The simplified name is shown when useSimpleColumnNames is on, while other:internalname
      // keeps the raw name.
      config.setInputValue("ColumnName", this.tableInfo.useSimpleColumnNames ? StringUtil.simplifyName(name) : name);
      config.setInputValue("TableName", table.getName());
      config.setInputValue("BaseSchemaName", table.getSchema());
      config.setInputValue("BaseCatalogName", table.getCatalog());

      // Only a column named RowNumber, in any letter case, is marked as the key.
      boolean isRowNumber = StringUtil.equalsIgnoreCase(name, "RowNumber");

      config.setInputValue("IsKey", StringUtil.toBooleanString(isRowNumber));
      config.setInputValue("IsStandardColumn", StringUtil.toBooleanString(false));

      String dataType = "string";

      // Detected types unknown and currency become string and decimal; without scanning every
      // column is string.
      if (this.scanRows) {
        dataType = this.typeConverter.getType(name);
        if (StringUtil.equalsIgnoreCase(dataType, "unknown"))
          dataType = "string";
        else if (StringUtil.equalsIgnoreCase(dataType, "currency")) {
          dataType = "decimal";
        }
      }

      config.setInputValue("DataTypeName", dataType);

      config.setInputValue("Description", "This is a generated column, no description is available.");

      config.setInputValue("other:uri", config.getProperty("other:uri"));
      config.setInputValue("other:internalname", name);

      // The _ResourceURI column, when resource columns are on, is a read-only standard schema
      // column whether or not the table is a view.
      if ((this.tableInfo.includeResourceColumns) && (StringUtil.equalsIgnoreCase("_ResourceURI", name))) {
        config.setInputValue("@isschema", "true");
        config.setInputValue("Required", "false");
        config.setInputValue("IsReadOnly", "true");
        config.setInputValue("Description", "The URI of the CSV Resource.");
        config.setInputValue("IsStandardColumn", StringUtil.toBooleanString(true));
      } else if (isView) {
        config.setInputValue("IsReadOnly", "true");
      } else {
        // RowNumber gets capability 3, other writable columns 6.
        config.setInputValue("other:ColumnCapabilities", isRowNumber ? "3" : "6");
      }

      config.push();
    }
  }
}
