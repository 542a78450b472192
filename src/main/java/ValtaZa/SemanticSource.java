package ValtaZa;

/**
 * The data source a schema object was read from
 */
public interface SemanticSource
{
}
