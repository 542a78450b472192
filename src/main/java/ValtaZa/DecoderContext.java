/*
 * A class with no fields or methods of its own.
 */
package ValtaZa;

class DecoderContext
{
}
