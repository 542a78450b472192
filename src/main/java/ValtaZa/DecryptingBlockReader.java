/*
 * Decrypts each buffered block with a key that is expanded once, at construction, into subkey and
 * table arrays, with padding and chaining enabled.
 */
package ValtaZa;

class DecryptingBlockReader extends BlockCipherReader
{
	private int[] subkeys = new int[40];
	private int[] sboxes = new int[1024];
	
	DecryptingBlockReader(byte[] key, byte[] init, int blockSize, int bufferSize, int alignment) 
	{
		super(init, 16, 16, blockSize, bufferSize, alignment);
		CipherEngine.expandKey(key, subkeys, sboxes);
		usePadding = true;
		useChaining = true;
	}
	
	@Override
	protected void decryptBlocks() throws Exception
	{
		CipherEngine.decrypt(buffer, subkeys, sboxes);
	}
}
