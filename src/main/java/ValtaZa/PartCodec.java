package ValtaZa;

/**
 * One part of a staged codec: its data with a two-byte length before it
 */
class PartCodec
{
    byte[] data = new byte[0];
    boolean complete;

    public void
    encode(OutputBuffer output)
    {
        output.write(new byte[] { (byte)(data.length >> 8), (byte)data.length });
        output.write(data);
    }

    /**
     * Reads the part at offset; complete stays false when the block ends before it does
     */
    public int
    decode(byte[] block, int offset)
    {
        complete = false;
        if (offset + 2 > block.length)
        {
            return offset;
        }
        int length = ((block[offset] & 0xFF) << 8) | (block[offset + 1] & 0xFF);
        if (offset + 2 + length > block.length)
        {
            return offset;
        }
        data = java.util.Arrays.copyOfRange(block, offset + 2, offset + 2 + length);
        complete = true;
        return offset + 2 + length;
    }
}
