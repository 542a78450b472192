package ValtaZa;

/**
 * Pass-through layer for OAuth sign-in: no token service is here, so it hands every call to the provider after it
 */
public class OAuthProvider implements ChainedProvider {
    private final ChainedProvider delegate;

    public OAuthProvider(Context config, ChainedProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public ChainedProvider getDelegate() {
        return delegate;
    }
}
