package ValtaZa;

/**
 * Where bound values are looked up
 */
public interface ValueScope
{
}
