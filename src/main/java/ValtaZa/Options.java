package ValtaZa;

/**
 * How segments are processed
 */
public class Options
{
}
