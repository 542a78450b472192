package ValtaZa;

import java.io.ByteArrayOutputStream;

/**
 * Output bytes, zero-padded to a multiple of the block size (the codecs' 48 bytes) when finished
 */
class OutputBuffer
{
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int blockSize = 48;

    public void
    write(byte[] bytes)
    {
        out.writeBytes(bytes);
    }

    public void
    setBlockSize(int blockSize)
    {
        this.blockSize = blockSize;
    }

    public void
    finish()
    {
        while (out.size() % blockSize != 0)
        {
            out.write(0);
        }
    }

    public byte[]
    toByteArray()
    {
        finish();
        return out.toByteArray();
    }
}
