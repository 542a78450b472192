package ValtaZa;

/**
 * A value bound to a named source
 */
public interface Binding
{
    String getName();
}
