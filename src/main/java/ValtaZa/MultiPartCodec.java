/*
 * Encodes and decodes blocks made of three sections in fixed order: lead, mid and tail. encode
 * serializes all three into a scratch buffer, sets its block size to 48 and appends the bytes to
 * the caller's buffer. decodeContent runs the block through each section codec in turn and hands
 * whatever follows to decodeRest.
 */
package ValtaZa;

class MultiPartCodec
    extends BlockDecoder
{
    LeadCodec leadCodec = new LeadCodec();
    MidCodec midCodec = new MidCodec();
    TailCodec tailCodec = new TailCodec();

    /**
     * Constructor
     */
    public MultiPartCodec()
    {
        this.blockSize = 48;
    }

    public MultiPartCodec(CodecOptions options)
    {
        this.blockSize = 48;
        // Only the tail codec receives the options; the lead and mid codecs keep their defaults.
        this.tailCodec = new TailCodec(options);
    }

    @Override
    public void
    encode(OutputBuffer buffer)
        throws ConnectionException
    {
        OutputBuffer output = new OutputBuffer();

        leadCodec.encode(output);
        midCodec.encode(output);
        tailCodec.encode(output);
        output.setBlockSize(blockSize);
        buffer.write(output.toByteArray());
    }

    @Override
    protected int
    decodeContent(byte[] block, int offset)
    {
        // Each decode returns the offset where the next section begins. If a section is
        // incomplete, decoding stops and returns that offset, so later sections are never read
        // from partial data.
        int size = leadCodec.decode(block, offset);

        if (!leadCodec.complete)
        {
            return size;
        }

        size = midCodec.decode(block, size);

        if (!midCodec.complete)
        {
            return size;
        }

        size = tailCodec.decode(block, size);

        if (!tailCodec.complete)
        {
            return size;
        }

        return decodeRest(block, size);
    }
}
