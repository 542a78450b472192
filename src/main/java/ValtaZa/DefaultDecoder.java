/*
 * Implements Decoder, which declares no methods, and adds no members.
 */
package ValtaZa;

class DefaultDecoder implements Decoder
{
}
