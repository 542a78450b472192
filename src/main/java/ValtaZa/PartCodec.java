package ValtaZa;

/**
 * One part of a staged codec: its data with a four-byte length before it
 */
class PartCodec
{
    byte[] data = new byte[0];
    boolean complete;

    public void
    encode(OutputBuffer output)
    {
        output.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        output.write(data);
    }

    /**
     * Reads the part at offset; complete stays false when the block ends before it does
     */
    public int
    decode(byte[] block, int offset)
    {
        complete = false;
        if (offset + 4 > block.length)
        {
            return offset;
        }
        int length = (int)ByteUtil.readUnsigned(block, offset, 4);
        if (length < 0 || offset + 4 + length > block.length)
        {
            return offset;
        }
        data = java.util.Arrays.copyOfRange(block, offset + 4, offset + 4 + length);
        complete = true;
        return offset + 4 + length;
    }
}
