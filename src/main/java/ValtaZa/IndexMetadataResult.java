package ValtaZa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class IndexMetadataResult extends MetadataQuery {
  public IndexMetadataResult(MetadataProvider provider, ColumnDefinition[] columns) throws Exception {
    super(provider, columns);
  }

  @Override
  public ResultSetSource getResults() throws Exception {
    List indexList = new ArrayList();
    List tableNames = new ArrayList();

    for (SchemaEntry t : getProvider().schemas) {
      if (this.tableFilter != null && this.tableFilter.length() > 0) {
        tableNames.add(this.tableFilter);
      } else {
        TableMeta[] tTables = new TableMeta[0];
        try {
          tTables = t.source.getTables(null, null, null);
        } catch (Exception e) {
          if(logger != null) {
            logger.log(0, component, StringUtil.getMessage(e));
          }
        }

        for (TableMeta ttable : tTables) {
          tableNames.add(ttable.getName());
        }
      }

      for (Iterator it2 = tableNames.iterator(); it2.hasNext(); ) {
        String tableName = (String) it2.next();
        ColumnMeta[] cols = t.source.getColumns(null, null, tableName);
        int ordinalPosition = 0;

        for (ColumnMeta c : cols) {
          ProfileSettings is = createIndexRow(t, c, ordinalPosition++);

          if (is != null) {
            indexList.add(is);
          }
        }
      }

      tableNames.clear();
    }

    return new ListResultSet(context, indexList, columns);
  }

  private ProfileSettings createIndexRow(SchemaEntry t, ColumnMeta c, int ordinalPosition) throws ConfigException {
    ProfileSettings is = RowFactory.newRow();
    is.set("TABLE_CATALOG", "");
    is.set("TABLE_SCHEMA", t.name);
    is.set("TABLE_NAME", c.getTableName());
    is.set("COLUMN_NAME", c.getColumnName());
    is.set("INDEX_SCHEMA", t.name);

    String indexWith = c.getIndexWith();

    boolean hasIndexWith = !StringUtil.isNullOrEmpty(indexWith);

    if (c.isPrimaryKey()) {
      is.set("SEQ_IN_INDEX", "" + ordinalPosition);
      is.set("ORDINAL_POSITION", "" + ordinalPosition);
      is.set("KEY_SEQ", "" + ordinalPosition);
      is.set("INDEX_NAME", "PRIMARY");
    } else if (hasIndexWith) {
      IndexModel model = null;
      try {
        model = IndexParser.parse(new ParseInput(indexWith));
      } catch (Exception e) {
        throw TransportExceptions.wrap(e);
      }

      is.set("INDEX_NAME", c.getColumnName() + "_" + model.getName());
      is.set("SEQ_IN_INDEX", "1");
    } else {
      return null;
    }

    return is;
  }
}
