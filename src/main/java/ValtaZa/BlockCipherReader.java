/*
 * decrypt checks the length, lets the subclass decrypt a copy held in buffer, then undoes the
 * chaining and strips the padding if those flags are set. This class never sets usePadding or
 * useChaining, so both start false.
 */
package ValtaZa;

import java.util.Arrays;

/**
 * Block decryption driver: the subclass decrypts every block held in buffer; the driver
 * adds the chaining (CBC) and strips the padding (PKCS#7)
 */
abstract class BlockCipherReader
{
	protected boolean usePadding;
	protected boolean useChaining;
	protected byte[] buffer;
	private byte[] iv;
	private int cipherBlockSize;
	
	BlockCipherReader(byte[] iv, int ivSize, int cipherBlockSize, int blockSize, int bufferSize, int alignment)
	{
		// The IV is cut or zero-padded to ivSize bytes.
		this.iv = Arrays.copyOf(iv, ivSize);
		this.cipherBlockSize = cipherBlockSize;
	}
	
	protected abstract void decryptBlocks() throws Exception;
	
	/**
	 * Decrypts a whole input
	 */
	public byte[] decrypt(byte[] data) throws Exception
	{
		if (data.length % cipherBlockSize != 0)
			throw new CipherException("Input length is not a multiple of the block size.");
		buffer = data.clone();
		decryptBlocks();
		if (useChaining)
		{
			// Each decrypted byte is XORed with the byte one block earlier in the original input,
			// and the first block with the IV; e.g. with 8-byte blocks, byte 10 uses data[2].
			for (int i = 0; i < buffer.length; i++)
				buffer[i] ^= i < cipherBlockSize ? iv[i] : data[i - cipherBlockSize];
		}
		if (!usePadding)
			return buffer;
		// The last byte gives the pad length, and an empty input gives 0, which fails the range
		// check. E.g. a final byte 03 requires the last three bytes to be 03, and those three are
		// dropped.
		int pad = buffer.length == 0 ? 0 : buffer[buffer.length - 1] & 0xFF;
		if (pad < 1 || pad > cipherBlockSize)
			throw new CipherException("Invalid padding.");
		for (int i = buffer.length - pad; i < buffer.length; i++)
		{
			if ((buffer[i] & 0xFF) != pad)
				throw new CipherException("Invalid padding.");
		}
		return Arrays.copyOf(buffer, buffer.length - pad);
	}
}
