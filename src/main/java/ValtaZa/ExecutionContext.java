package ValtaZa;

/**
 * Context of a SQL function call
 */
public class ExecutionContext
{
}
