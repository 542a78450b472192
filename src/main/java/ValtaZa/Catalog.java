package ValtaZa;

/**
 * The catalog a query context belongs to
 */
public interface Catalog
{
}
