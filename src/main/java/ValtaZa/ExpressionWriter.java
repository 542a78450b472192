package ValtaZa;

/**
 * Writes expressions as text
 */
public abstract class ExpressionWriter
{
    public abstract String write(Expression expr) throws Exception;
}
