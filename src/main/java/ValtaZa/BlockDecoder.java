package ValtaZa;

/**
 * Staged block codec: a subclass decodes its parts in order and hands the rest of the block
 * to decodeRest, which skips the padding up to the block size
 */
abstract class BlockDecoder
{
    protected int blockSize;

    public abstract void
    encode(OutputBuffer buffer)
        throws ConnectionException;

    protected abstract int
    decodeContent(byte[] block, int offset);

    /**
     * Decodes a whole block and returns the size consumed
     */
    public int
    decode(byte[] block)
    {
        return decodeContent(block, 0);
    }

    int
    decodeRest(byte[] block, int offset)
    {
        int end = blockSize > 0 ? (offset + blockSize - 1) / blockSize * blockSize : offset;
        return Math.min(end, block.length);
    }
}
