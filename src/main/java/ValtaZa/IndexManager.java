package ValtaZa;

/**
 * The store of the metadata index the index layer would keep; DEFAULT is the one of the process
 */
public class IndexManager {
    public static final IndexManager DEFAULT = new IndexManager();
}
