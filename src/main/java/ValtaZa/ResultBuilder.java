/*
 * Makes a finished result in one of three ways: rows read and mapped from the source (apply), rows
 * and columns given directly (withRows), or only an update count. build turns rows into a
 * ListResultSetSource of items keyed by column name, else a row-less result that carries the
 * count.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A result given in full: rows of values in the order of the columns, or the count of the rows a change made
 */
public class ResultBuilder {
    private final Context settings;
    private final ResultSetSource source;
    private ColumnMeta[] columns;
    private Vector<Vector> rows;
    /**
     * -1 stands for no count and is passed on unchanged by build.
     */
    private int updateCount = -1;

    public ResultBuilder(Context settings, ResultSetSource source) {
        this.settings = settings;
        this.source = source;
    }

    /**
     * the rows of the source through the mapping: a column by its name, a formula function computed by the transform
     */
    public ResultBuilder apply(ResultTransform transform, ColumnMapping mapping, SelectQuery select, boolean all) throws Exception {
        columns = new ColumnMeta[mapping.columns.size()];
        for (int i = 0; i < columns.length; i++) {
            String alias = ((ColumnRef) mapping.columns.get(i)).getAlias();
            // A resultColumns entry at index i wins; otherwise the column is a VARCHAR of size
            // 2000, named by the alias, with the FROM table's name.
            columns[i] = mapping.resultColumns != null && i < mapping.resultColumns.length ? mapping.resultColumns[i]
                : new ColumnMeta(i, null, null, select.getFrom().getName(), alias, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, 2000, 0, 0,
                    false, false, false, true, true, false, false, null, null, null);
        }
        rows = new Vector<>();
        while (source.next()) {
            Vector row = new Vector();
            // Looks a name up through the mapping; a name not in the mapping, or a failed read,
            // gives null instead of an exception.
            java.util.function.UnaryOperator<String> valueOf = name -> {
                try {
                    return mapping.indexOf(name) < 0 ? null : source.getStringAt(mapping.indexOf(name));
                } catch (Exception e) {
                    return null;
                }
            };
            for (DbObject column : mapping.columns) {
                // For a mapping of id and UPPER(name), a row holds id's source value, then
                // whatever the transform returns for the call.
                row.add(column instanceof FunctionCall ? transform.apply((FunctionCall) column, valueOf) : valueOf.apply(column.getName()));
            }
            rows.add(row);
        }
        return this;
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
        // Columns stay null unless apply or withRows set them, and only then is the update count
        // what build returns.
        if (columns == null) {
            SimpleResult result = new SimpleResult(settings, null, null);
            result.setAffectedRows(updateCount);
            return result;
        }
        List<ProfileSettings> items = new ArrayList<>();
        for (Vector row : rows) {
            ProfileSettings item = new ProfileSettings();
            // The bound is the shorter of columns and row, so extra values are dropped and missing
            // ones stay unset; non-null values become strings.
            for (int i = 0; i < columns.length && i < row.size(); i++) {
                item.setValue(columns[i].getName(), row.get(i) == null ? null : String.valueOf(row.get(i)));
            }
            items.add(item);
        }
        return new ListResultSetSource(columns, items, settings);
    }
}
