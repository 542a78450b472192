package ValtaZa;

/**
 * How the elements of two segments are mapped to each other
 */
public class MappingRule
{
}
