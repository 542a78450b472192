package ValtaZa;

/**
 * A query ready to run
 */
public interface PreparedQuery
{
    void close() throws Exception;
}
