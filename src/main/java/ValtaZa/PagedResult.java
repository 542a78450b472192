package ValtaZa;

/**
 * A result read a page at a time
 */
public interface PagedResult {
    Page getNextPage();

    Object getResultHandle();
}
