package ValtaZa;

import java.util.Hashtable;

/**
 * A statement that runs on a connection: execute() validates it, initializes it, runs it and hands on its result
 */
public abstract class CreateStatementBase {
    protected Context connection;
    protected ParsedQuery query;
    protected String targetName;
    /**
     * whether validate checks that the licence grants the statement's feature
     */
    protected boolean featureCheck = true;
    protected StatementContext plan;
    protected int executionFlags;
    protected QueryParameters parameters = new QueryParameters();
    protected int options;

    protected CreateStatementBase() {
    }

    protected CreateStatementBase(Context connection, ParsedQuery query) {
        this.connection = connection;
        this.query = query;
    }

    public ResultSetSource execute() throws Exception {
        validate();
        initialize();
        return processResult(run());
    }

    public void validate() throws Exception {
    }

    public void initialize() throws Exception {
    }

    public abstract ResultSetSource run() throws Exception;

    /**
     * the rows of the result, kept so that they can be read again from the start
     */
    protected ResultSetSource processResult(ResultSetSource source) throws Exception {
        MetadataResultSet rows = new MetadataResultSet(source.getColumns(), null);
        while (source.next()) {
            Object[] row = new Object[source.getColumns().length];
            for (int i = 0; i < row.length; i++) {
                row[i] = source.getObject(i);
            }
            rows.addRow(row);
        }
        return rows;
    }

    public void close() throws Exception {
        if (plan != null) {
            plan.close();
        }
    }

    /**
     * the columns of the tables the statement reads, by lower-case table name
     */
    public Hashtable<String, TableSchema> getSchemas() throws Exception {
        return new Hashtable<>();
    }

    /**
     * refuses the statement unless the licence grants the feature
     */
    protected void requireFeature(int feature, String name) throws ConfigException {
        connection.checkAccess(feature, name);
    }

    public String getTargetName() {
        return targetName;
    }
}
