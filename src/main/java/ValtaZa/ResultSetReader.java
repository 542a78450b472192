package ValtaZa;

/**
 * Reads the rows of a result for the query text given; its columns are those of the binding, else the result's
 */
public class ResultSetReader implements ResultSetSource {
    private final ResultSetSource results;
    private ColumnBinding binding;
    private SourceOptions options;
    private boolean lazy = true;

    public ResultSetReader(Context connection, String text, ResultSetSource results) {
        this.results = results;
    }

    public void setBinding(ColumnBinding binding) {
        this.binding = binding;
    }

    public void setOptions(SourceOptions options) {
        this.options = options;
    }

    /**
     * whether rows are read only when asked for
     */
    public void setLazy(boolean lazy) {
        this.lazy = lazy;
    }

    public void open() {
    }

    @Override
    public boolean next() throws Exception {
        return results.next();
    }

    @Override
    public Object getObject(int colIdx) throws Exception {
        return results.getObject(colIdx);
    }

    @Override
    public ColumnMeta[] getColumns() throws Exception {
        return binding != null ? binding.columns : results.getColumns();
    }

    @Override
    public void close() throws Exception {
        results.close();
    }
}
