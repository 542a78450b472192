/*
 * Puts an Engine behind a progress listener. It passes strings through the engine and forwards the
 * engine's status and progress callbacks to an optional listener. The constructor applies a fixed
 * set of empty or off defaults while the engine's initializing flag is raised. process turns a
 * ConnectionException into a WrappedException.
 */
package ValtaZa;

public class CallbackWrapper
    implements ProgressListener
{
    private Engine engine = null;
    private ProgressListener listener = null;

    /**
     * Constructor
     */
    public CallbackWrapper()
    {
        this(null);
    }

    /**
     * Constructor
     */
    public CallbackWrapper(ProgressListener listener)
    {
        this(listener, null);
    }

    /**
     * Constructor
     */
    public CallbackWrapper(ProgressListener listener, Object source)
    {
        this.listener = listener;

        try
        {
            // The engine reports back to this wrapper. When no source is given, the wrapper itself
            // is used as the source.
            engine = new Engine(this, source != null ? source : this);

            // The flag stays raised only while the defaults below are applied, and it is cleared
            // after the try block whether or not a setter failed.
            engine.initializing = true;
            engine.setStrict(false);
            engine.setLevel(0);
            engine.setName("");
            engine.setKey(new byte[0]);
            engine.setIv(new byte[0]);
            engine.setSalt(new byte[0]);
            engine.setMode("");
            engine.setLabel("");
            engine.setDebug(false);
            engine.setRetries(0);
            engine.setVerbose(false);
        }
        catch (ConnectionException ex)
        {
            // Only a failure while creating the engine propagates. A failure in a later setter is
            // swallowed, so construction finishes with the defaults applied up to that point.
            if (engine == null)
            {
                throw ex;
            }
        }

        engine.initializing = false;
    }

    public String
    process(String value)
    {
        try
        {
            return engine.processText(value);
        }
        catch (ConnectionException ex)
        {
            throw new WrappedException(ex);
        }
    }

    @Override
    public void
    onStatus(int code, String message)
    {
        // With no listener, status and progress calls do nothing.
        if (listener != null)
        {
            listener.onStatus(code, message);
        }
    }

    @Override
    public void
    onProgress(long bytesRead, int totalPercentage)
    {
        if (listener != null)
        {
            listener.onProgress(bytesRead, totalPercentage);
        }
    }
}
