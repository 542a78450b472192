package ValtaZa;

/**
 * Pass-through layer for tracing the calls of the chain, off unless enabled is set: it hands every call to the provider after it
 */
public class TracingProvider implements ChainedProvider {
    public static boolean enabled = false;

    private final ChainedProvider delegate;

    public TracingProvider(Context config, ChainedProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public ChainedProvider getDelegate() {
        return delegate;
    }
}
