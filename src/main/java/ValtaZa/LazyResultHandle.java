package ValtaZa;

/**
 * A result whose rows a page keeps for later reads
 */
public class LazyResultHandle extends SimpleResult {
    public LazyResultHandle(Context settings, RecordSet table, LazyCache cache) {
        super(settings, table, null);
    }
}
