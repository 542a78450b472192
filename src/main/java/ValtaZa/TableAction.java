package ValtaZa;

/**
 * What a connector does for a request: the request's settings and output are reqContext.getConfig(), its results go
 * to the sink
 */
public interface TableAction {
    void execute(Context context, ResultSink resultSink, RequestContext reqContext) throws HttpException;
}
