package ValtaZa;

/**
 * Pass-through layer for a metadata index: no index store is here, so it hands every call to the provider after it
 */
public class IndexingProvider implements ChainedProvider {
    private final ChainedProvider delegate;

    public IndexingProvider(Context config, ChainedProvider delegate, IndexManager indexManager) {
        this.delegate = delegate;
    }

    @Override
    public ChainedProvider getDelegate() {
        return delegate;
    }
}
