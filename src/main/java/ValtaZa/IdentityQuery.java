/*
 * Builds a one-column result for SCOPE_IDENTITY(). prepare reads the connection's schema recorder
 * and, only in mode 1 after an INSERT that recorded items, puts the key value of the last item
 * into a single row. Callers set the connection, statement and mode before prepare, then read
 * getResult.
 */
package ValtaZa;

import java.util.List;
import java.util.Vector;

/**
 * SELECT SCOPE_IDENTITY(): in mode 1, one row holding the key of the row the connection's last INSERT pushed
 */
public class IdentityQuery {
    private Context connection;
    private ParsedQuery statement;
    private int mode;
    private ResultSetSource result;

    public void setConnection(Context connection) {
        this.connection = connection;
    }

    public void setStatement(ParsedQuery statement) {
        this.statement = statement;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void prepare() throws Exception {
        SchemaRecorder last = connection.getSchemaRecorder();
        Vector<Vector> rows = new Vector<>();
        // The column is labeled with the first select column's label, falling back to
        // "SCOPE_IDENTITY()" when there is no select, no column or no label.
        String alias = statement.getSelect() == null || statement.getSelect().getColumns().isEmpty() ? null
            : statement.getSelect().getColumns().get(0).getLabel();
        alias = alias == null ? "SCOPE_IDENTITY()" : alias;
        List<ProfileSettings> items = last.getItems();
        if (mode == 1 && "INSERT".equals(last.getOperation()) && items != null && !items.isEmpty()) {
            String key = null;
            // The first column flagged as primary key in the inserted table wins; the key == null
            // test skips any later ones.
            for (ColumnMeta column : connection.findColumns(null, null, last.getTable().getName())) {
                if (key == null && column.isPrimaryKey()) {
                    key = column.getName();
                }
            }
            Vector row = new Vector();
            // Without a primary key, the value under the last item's first key is used instead.
            row.add(items.get(items.size() - 1).getValue(key == null ? items.get(items.size() - 1).getKeys().get(0) : key));
            rows.add(row);
        }
        // Every other case yields zero rows under the same column, which is declared VARCHAR of
        // size 2000 whatever the value's type.
        ColumnMeta column = new ColumnMeta(0, null, null, null, alias, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, 2000, 0, 0,
            false, false, false, true, true, false, false, null, null, null);
        result = new ResultBuilder(connection, null).withRows(new ColumnMeta[] {column}, rows).build();
    }

    public ResultSetSource getResult() {
        return result;
    }
}
