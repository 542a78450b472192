/*
 * Sends errors and status messages to the context's logger and tags each entry with the settings
 * name.
 */
package ValtaZa;

public class ErrorLogger
    implements ErrorHandler, LogWriter
{
    private EvalContext context;

    /**
     * Constructor
     */
    public ErrorLogger(EvalContext context)
    {
        this.context = context;
    }

    @Override
    public void
    onError(Exception error)
    {
        this.logMessage("error", error.getMessage());
    }

    public void
    logMessage(String status, String message)
    {
        // A null settings name is logged as an empty string. onError logs with the status "error"
        // and the exception's message.
        context.logger.log(
            context.settings.name == null ? "" : context.settings.name,
            status,
            message);
    }
}
