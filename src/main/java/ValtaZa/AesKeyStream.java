/*
 * Supplies a counter-mode block stream built on AesCore: the constructor expands the key schedule
 * once, and processBlock encrypts the inherited buffer with it.
 */
package ValtaZa;

class AesKeyStream
    extends CipherStream
{
    private int[] keyWords = new int[16];
    private byte[] keyBytes = new byte[16];
    private int rounds = 16;

    /**
     * Constructor
     */
    AesKeyStream(
        byte[] counterIv,
        byte[] iv,
        int blockSize,
        final int tagSize,
        final int rounds)
    {
        super(iv, 8, 8, blockSize, tagSize, rounds);

        // The round count returned by expandKey replaces the field's default of 16, and
        // processBlock uses that count.
        this.rounds = AesCore.expandKey(counterIv, this.keyWords, this.keyBytes);
        this.ctrMode = true;
        this.streamed = true;
    }

    @Override
    protected void
    processBlock()
        throws Exception
    {
        AesCore.encryptBlock(buffer, keyWords, keyBytes, rounds);
    }
}
