/*
 * Keeps a running Adler-32 style checksum over byte ranges and returns it either as a number or as
 * four big-endian bytes.
 */
package ValtaZa;

public class Adler32Checksum
    implements Checksum
{
    int modulus = 65521;
    int sumA = 1;
    int sumB = 0;

    /**
     * Constructor
     */
    public Adler32Checksum()
    {
    }

    @Override
    public void
    update(byte[] data, int offset, int length)
    {
        for (int i = offset; i < offset + length; i++)
        {
            // Masking with 0xFF makes negative Java bytes add as 0..255, and both sums stay below
            // 65521 after each step.
            sumA = (sumA + (data[i] & 0xFF)) % modulus;
            sumB = (sumB + sumA) % modulus;
        }
    }

    @Override
    public long
    getValue()
    {
        return (((long)sumB) << 16) + sumA;
    }

    public byte[]
    toBytes()
    {
        long value = getValue();
        byte[] bytes = new byte[4];

        for (int i = 0; i < 4; i++)
        {
            // Step i=0 takes bits 24-31 and i=3 takes bits 0-7, so the most significant byte comes
            // first.
            bytes[i] = (byte)((value >> (24 - (8 * i))) & 0xFF);
        }

        return bytes;
    }
}
