/*
 * Package-private subclass of HttpException that declares no members, so it only inherits.
 */
package ValtaZa;

class ProviderStub extends HttpException
{
}
