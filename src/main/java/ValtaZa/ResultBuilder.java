package ValtaZa;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A result given in full: rows of values in the order of the columns, or the count of the rows a change made
 */
public class ResultBuilder {
    private final Context settings;
    private ColumnMeta[] columns;
    private Vector<Vector> rows;
    private int updateCount = -1;

    public ResultBuilder(Context settings, ResultSetSource source) {
        this.settings = settings;
    }

    public ResultBuilder withRows(ColumnMeta[] columns, Vector<Vector> rows) {
        this.columns = columns;
        this.rows = rows;
        return this;
    }

    public ResultBuilder withUpdateCount(int updateCount) {
        this.updateCount = updateCount;
        return this;
    }

    public ResultSetSource build() {
        if (columns == null) {
            SimpleResult result = new SimpleResult(settings, null, null);
            result.setAffectedRows(updateCount);
            return result;
        }
        List<ProfileSettings> items = new ArrayList<>();
        for (Vector row : rows) {
            ProfileSettings item = new ProfileSettings();
            for (int i = 0; i < columns.length && i < row.size(); i++) {
                item.setValue(columns[i].getName(), row.get(i) == null ? null : String.valueOf(row.get(i)));
            }
            items.add(item);
        }
        return new ListResultSetSource(columns, items, settings);
    }
}
