package ValtaZa;

import java.util.Hashtable;
import java.util.List;

/**
 * One run of a script (the token: a name, a path or its text) and the items it pushes
 */
public abstract class PageResult {
    private final RsbEngine engine;
    private final QueryRequest operation;
    private final Object token;

    protected PageResult(RsbEngine engine, Operation operation, Object token, Hashtable settings) {
        this.engine = engine;
        this.operation = (QueryRequest) operation;
        this.token = token;
    }

    public void run() throws HttpException {
        ScriptFile file = engine.resolveFile((String) token);
        if (file == null) {
            throw ErrorFactory.error("Invalid object name '{0}'.", token);
        }
        engine.runCommand(operation, file);
    }

    public List<ProfileSettings> getResults() {
        return operation.getCollector().getResults();
    }
}
