/*
 * Package-private subclass of ConnectionBase that declares no members, so it only inherits.
 */
package ValtaZa;

class ConnectionStub extends ConnectionBase
{
}
