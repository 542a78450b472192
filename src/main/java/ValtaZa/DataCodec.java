/*
 * A PartCodec subclass that adds no members of its own.
 */
package ValtaZa;

class DataCodec
    extends PartCodec
{
}
