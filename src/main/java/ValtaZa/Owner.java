package ValtaZa;

/**
 * Who a column value source belongs to
 */
public interface Owner
{
}
