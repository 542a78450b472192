/*
 * A PartCodec with no members of its own; all behavior is inherited.
 */
package ValtaZa;

class MidCodec
    extends PartCodec
{
}
