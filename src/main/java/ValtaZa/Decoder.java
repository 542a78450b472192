/*
 * A marker interface with no methods; DefaultDecoder implements it.
 */
package ValtaZa;

interface Decoder
{
}
