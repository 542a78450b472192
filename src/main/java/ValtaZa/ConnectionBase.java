/*
 * A package-private class with no fields or methods.
 */
package ValtaZa;

class ConnectionBase
{
}
