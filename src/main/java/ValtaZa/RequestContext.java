/*
 * Groups the stores, connection config and default key for a request. Every field is public and
 * starts null, except defaultKey, which starts as Defaults.EMPTY_BYTES.
 */
package ValtaZa;

class RequestContext
{
    public PrimaryStore primaryStore = null;
    public SecondaryStore secondaryStore = null;
    public CacheStore cacheStore = null;
    public IndexStore indexStore = null;
    public JournalStore journalStore = null;
    public LockStore lockStore = null;
    public ConnectionConfig config = null;
    public byte[] defaultKey = Defaults.EMPTY_BYTES;

    public ConnectionConfig getConfig()
    {
        return config;
    }
}
