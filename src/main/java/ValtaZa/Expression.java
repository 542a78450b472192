package ValtaZa;

/**
 * Something an ExpressionWriter writes as text
 */
public interface Expression
{
}
