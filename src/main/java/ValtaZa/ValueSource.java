package ValtaZa;

/**
 * The values of one column, one at a time
 */
public interface ValueSource
{
    /**
     * goes back to the first value; full also reads the values again
     */
    void release(boolean full) throws Exception;

    boolean hasNext() throws Exception;

    String getValue(String alias) throws Exception;

    boolean isOwnedBy(Owner owner);
}
