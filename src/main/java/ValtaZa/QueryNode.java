/*
 * A class with no declared fields, constructors or methods.
 */
package ValtaZa;

public class QueryNode
{
}
