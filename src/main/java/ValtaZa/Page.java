package ValtaZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The items one run of a script pushes for a query; the script runs the first time they are asked for
 */
public abstract class Page {
    protected final BaseQueryExecutor owner;
    protected final Context settings;
    private final QueryRequest operation;
    private final String fileName;
    private boolean done;

    protected Page(BaseQueryExecutor owner, Context settings, Operation operation, StatementContext statement, ParsedQuery query,
            QueryParameters parameters, String fileName, Hashtable contextSettings) {
        this.owner = owner;
        this.settings = settings;
        this.operation = (QueryRequest) operation;
        this.fileName = fileName;
    }

    protected Page(Page source) {
        this(source.owner, source.settings, source.operation, null, null, null, source.fileName, null);
    }

    public List<ProfileSettings> getResults() throws HttpException {
        if (!done) {
            done = true;
            owner.getPageHelper().runCommand(operation, getFile());
        }
        return operation.getCollector().getResults();
    }

    /**
     * the columns of the result: the attr and output items of the script's description; none for a change
     */
    public List getColumns() throws HttpException {
        List<ProfileSettings> columns = new ArrayList<>();
        if (operation.getModifyOperation() != 0) {
            return columns;
        }
        for (ProfileSettings item : owner.getPageHelper().describeObject(getFile())) {
            if (ConfigUtil.equalsIgnoreCase(item.getValue("info:type"), "data") || ConfigUtil.equalsIgnoreCase(item.getValue("info:type"), "output")) {
                columns.add(item);
            }
        }
        return columns;
    }

    private ScriptFile getFile() throws HttpException {
        ScriptFile file = owner.getPageHelper().resolveFile(fileName);
        if (file == null) {
            throw ErrorFactory.error("Invalid object name '{0}'.", fileName);
        }
        return file;
    }

    /**
     * the items that describe the result rather than being rows of it: for a change, the items the script pushed
     * (one a row changed); none for a query
     */
    public List<ProfileSettings> getMetadata() throws HttpException {
        return operation.getModifyOperation() != 0 ? getResults() : new ArrayList<>();
    }

    /**
     * the count of the rows a change made; null for a result of rows
     */
    public Object getUpdateResult() {
        return null;
    }

    public boolean isCached() {
        return false;
    }

    /**
     * the token of the page after this one; one run gives every row
     */
    public String getToken() {
        return null;
    }

    public void close() {
    }
}
