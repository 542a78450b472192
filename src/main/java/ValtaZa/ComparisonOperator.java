/*
 * Two comparison kinds as enum constants: equality and LIKE.
 */
package ValtaZa;

public enum ComparisonOperator
{
    EQUAL, LIKE
}
