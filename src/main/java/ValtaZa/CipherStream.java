package ValtaZa;

/**
 * Counter-mode stream driver: the subclass encrypts the counter block held in buffer,
 * and the result is XORed with the data
 */
abstract class CipherStream
{
    protected boolean ctrMode;
    protected boolean streamed;
    protected byte[] buffer;
    private byte[] counter;
    private int keyPosition;

    /**
     * Constructor
     */
    CipherStream(
        byte[] iv,
        int ivSize,
        int cipherBlockSize,
        int blockSize,
        int tagSize,
        int rounds)
    {
        this.counter = java.util.Arrays.copyOf(iv, ivSize);
        this.buffer = new byte[cipherBlockSize];
        this.keyPosition = cipherBlockSize;
    }

    protected abstract void
    processBlock()
        throws Exception;

    /**
     * Encrypts or decrypts data; calls continue the same keystream
     */
    public byte[]
    process(byte[] data)
        throws Exception
    {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++)
        {
            if (keyPosition == buffer.length)
            {
                System.arraycopy(counter, 0, buffer, 0, buffer.length);
                processBlock();
                for (int n = counter.length - 1; n >= 0 && ++counter[n] == 0; n--)
                {
                }
                keyPosition = 0;
            }
            out[i] = (byte)(data[i] ^ buffer[keyPosition++]);
        }
        return out;
    }
}
