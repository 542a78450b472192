package ValtaZa;

class RequestContext
{
    public PrimaryStore primaryStore = null;
    public SecondaryStore secondaryStore = null;
    public CacheStore cacheStore = null;
    public IndexStore indexStore = null;
    public JournalStore journalStore = null;
    public LockStore lockStore = null;
    public ContextConfig config = null;
    public byte[] defaultKey = DefaultValues.DEFAULT_BYTES;
}
