/*
 * A package-private subclass of PartCodec that adds no members of its own.
 */
package ValtaZa;

class HeaderCodec
    extends PartCodec
{
}
