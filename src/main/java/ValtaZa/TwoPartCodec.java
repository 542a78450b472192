/*
 * Encodes and decodes blocks made of a header section followed by a data section. encode writes
 * both into a scratch buffer, finishes it and appends its bytes to the caller's buffer.
 * decodeContent decodes the header, then the data, and passes whatever follows to decodeRest.
 */
package ValtaZa;

class TwoPartCodec
    extends BlockDecoder
{
    HeaderCodec headerCodec = new HeaderCodec();
    DataCodec dataCodec = new DataCodec();

    /**
     * Constructor
     */
    public TwoPartCodec()
    {
        this.blockSize = 48;
    }

    @Override
    public void
    encode(OutputBuffer buffer)
        throws ConnectionException
    {
        OutputBuffer output = new OutputBuffer();

        headerCodec.encode(output);
        dataCodec.encode(output);
        output.finish();
        buffer.write(output.toByteArray());
    }

    @Override
    protected int
    decodeContent(byte[] block, int offset)
    {
        // An incomplete section stops decoding at the offset reached, and that offset is returned
        // with the later sections left unread.
        int size = headerCodec.decode(block, offset);

        if (!headerCodec.complete)
        {
            return size;
        }

        size = dataCodec.decode(block, size);

        if (!dataCodec.complete)
        {
            return size;
        }

        return decodeRest(block, size);
    }
}
