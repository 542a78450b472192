/*
 * Builds index metadata rows for every schema by listing each table's columns. A primary-key
 * column yields a row named PRIMARY with its running key position. A column carrying an index
 * definition yields a row named from the column and the parsed index name. Columns with neither
 * are left out. The collected rows are returned as a ListResultSetSource over the builder's
 * columns and context.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class IndexMetadataResult extends SchemaTableBuilder {
  public IndexMetadataResult(SchemaContext provider, ColumnMeta[] columns) throws Exception {
    super(provider, columns);
  }

  @Override
  public ResultSetSource buildResult() throws Exception {
    List indexList = new ArrayList();
    List tableNames = new ArrayList();

    for (SchemaEntry t : getDatabase().schemas) {
      // A table filter replaces the table listing, so that one table name is looked up in each
      // schema.
      if (this.tableFilter != null && this.tableFilter.length() > 0) {
        tableNames.add(this.tableFilter);
      } else {
        TableInfo[] tTables = new TableInfo[0];
        try {
          // A failing table listing is logged when a transport exists and leaves this schema with
          // no tables.
          tTables = t.metadata.getTables(null, null, null);
        } catch (Exception e) {
          if(transport != null) {
            transport.log(0, logCategory, StringUtil.getMessage(e));
          }
        }

        for (TableInfo ttable : tTables) {
          tableNames.add(ttable.getName());
        }
      }

      for (Iterator it2 = tableNames.iterator(); it2.hasNext(); ) {
        String tableName = (String) it2.next();
        ColumnMeta[] cols = t.metadata.getColumns(null, null, tableName);
        int ordinalPosition = 0;

        for (ColumnMeta c : cols) {
          // The position is incremented before use, so primary keys are numbered 1, 2, 3 in column
          // order. Other columns are passed the current count.
          ProfileSettings is = createIndexRow(t, c, c.isPrimaryKey() ? ++ordinalPosition : ordinalPosition);

          if (is != null) {
            indexList.add(is);
          }
        }
      }

      // Cleared so one schema's table names are not looked up again in the next schema.
      tableNames.clear();
    }

    return new ListResultSetSource(columns, indexList, context);
  }

  private ProfileSettings createIndexRow(SchemaEntry t, ColumnMeta c, int ordinalPosition) throws ConfigException {
    ProfileSettings is = PropertyBags.create();
    is.setValue("TABLE_CATALOG", "");
    is.setValue("TABLE_SCHEMA", t.name);
    is.setValue("TABLE_NAME", c.getTableName());
    is.setValue("COLUMN_NAME", c.getName());
    is.setValue("INDEX_SCHEMA", t.name);

    String indexWith = c.getIndexWith();

    boolean hasIndexWith = !StringUtil.isNullOrEmpty(indexWith);

    if (c.isPrimaryKey()) {
      is.setValue("SEQ_IN_INDEX", "" + ordinalPosition);
      is.setValue("ORDINAL_POSITION", "" + ordinalPosition);
      is.setValue("KEY_SEQ", "" + ordinalPosition);
      is.setValue("INDEX_NAME", "PRIMARY");
    } else if (hasIndexWith) {
      IndexModel model = null;
      try {
        // A parse failure is wrapped and rethrown, which aborts the whole build.
        model = IndexParser.parse(new ParseInput(indexWith));
      } catch (Exception e) {
        throw ErrorFactory.wrap(e);
      }

      is.setValue("INDEX_NAME", c.getName() + "_" + model.getName());
      is.setValue("SEQ_IN_INDEX", "1");
    } else {
      return null;
    }

    return is;
  }
}
