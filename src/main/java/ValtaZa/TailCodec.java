/*
 * A PartCodec holding CodecOptions, which stay null without a constructor argument.
 */
package ValtaZa;

class TailCodec
    extends PartCodec
{
    CodecOptions options;

    public TailCodec()
    {
    }

    public TailCodec(CodecOptions options)
    {
        this.options = options;
    }
}
