package ValtaZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The rows of a query, each read from a pushed item by the reader and typed by its columns, or the count of the rows
 * a change made
 */
public class SimpleResult extends ListResultSetSource implements ResultHandle {
    private final List<ProfileSettings> rows;
    private RecordReader reader;
    private int affectedRows = -1;
    private ProfileSettings properties;
    private QueryParameters parameters;
    private boolean fullColumnNameForJoins;
    private boolean tableAliasAsPrefix;
    private boolean joined;
    private boolean ignoreTypeErrors;
    private final int limit;

    public SimpleResult(Context settings, RecordSet table, List metadata) {
        this(table, new ArrayList<>());
    }

    private SimpleResult(RecordSet table, List<ProfileSettings> rows) {
        super(table == null ? new ColumnMeta[0] : table.getColumns(), rows, null);
        this.rows = rows;
        this.limit = table == null ? -1 : table.getLimit();
    }

    @Override
    public void load(Page page) throws HttpException {
        for (ProfileSettings item : page.getResults()) {
            if (limit > 0 && rows.size() >= limit) {
                break;
            }
            rows.add(reader == null ? item : reader.read(item));
        }
    }

    /**
     * the count of the rows a change made; -1 for a result of rows
     */
    public int getAffectedRows() {
        return affectedRows;
    }

    @Override
    public void setAffectedRows(int affectedRows) {
        this.affectedRows = affectedRows;
    }

    @Override
    public void setReader(RecordReader reader) {
        this.reader = reader;
    }

    @Override
    public void setProperties(ProfileSettings properties) {
        this.properties = properties;
    }

    @Override
    public void setParameters(QueryParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public void setIgnoreTypeErrors(String ignore) {
        ignoreTypeErrors = ConfigUtil.toBoolean(ignore, false);
    }

    /**
     * the value of the column in its column's type; a value that does not fit is an error, or stays text when type
     * errors are ignored
     */
    @Override
    public Object getObject(int colIdx) throws Exception {
        Object value = super.getObject(colIdx);
        if (value == null || value.toString().isEmpty()) {
            return value;
        }
        try {
            return ValueFormatter.DEFAULT.convert(value, getColumns()[colIdx].getType(), 0);
        } catch (ConfigException e) {
            if (ignoreTypeErrors) {
                return value;
            }
            throw e;
        }
    }

    @Override
    public void setOptions(Hashtable options) {
    }

    public void setFullColumnNameForJoins(boolean fullColumnNameForJoins) {
        this.fullColumnNameForJoins = fullColumnNameForJoins;
    }

    public void setTableAliasAsPrefix(boolean tableAliasAsPrefix) {
        this.tableAliasAsPrefix = tableAliasAsPrefix;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }
}
