/*
 * expandKey turns a key of up to 32 bytes into 40 round subkeys and four 256-entry lookup tables,
 * and decrypt uses both to undo the cipher on each whole 16-byte block in place. A static block
 * first builds the two byte permutations in Q from nibble tables. h, chain and column use Q during
 * key expansion, while g reads only the precomputed tables during decryption. expandKey must run
 * before decrypt, with subkeys holding at least 40 ints and sboxes at least 1024.
 */
package ValtaZa;

/**
 * Twofish block function: key schedule with key-dependent S-boxes folded with the MDS matrix
 * into 4 x 256 words, and block decryption
 */
class CipherEngine
{
	/**
	 * The two byte permutations, filled once by the static block and indexed by chain as
	 * Q[order][byte].
	 */
	private static final int[][] Q = new int[2][256];
	/**
	 * Sixteen-entry nibble tables read by character; each permutation uses four of them, two per
	 * round, at index q*4 + r*2 and the one after it.
	 */
	private static final String[] Q_TABLES = {
		"817D6F320B59ECA4", "ECB81235F4A6709D", "BA5E6D90C8F32471", "D7F4126E9B3085CA",
		"28BDF76E31940AC5", "1E2B4C376DA5F908", "4C75169A0ED82B3F", "B951C3DE647F208A" };
	/**
	 * A 4x4 byte matrix read as MDS[row*4 + j] by column.
	 */
	private static final int[] MDS = { 0x01, 0xEF, 0x5B, 0x5B, 0x5B, 0xEF, 0xEF, 0x01, 0xEF, 0x5B, 0x01, 0xEF, 0xEF, 0x01, 0xEF, 0x5B };
	/**
	 * Four rows of eight bytes, read as RS[row*8 + col] to reduce each 8-byte key group to one
	 * 32-bit word.
	 */
	private static final int[] RS = {
		0x01, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0xA4, 0x56, 0x82, 0xF3, 0x1E, 0xC6, 0x68, 0xE5,
		0x02, 0xA1, 0xFC, 0xC1, 0x47, 0xAE, 0x3D, 0x19, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0x03 };
	// which q permutation each byte position passes through: 256-bit stage, 192-bit stage, then the three fixed ones
	private static final int[][] ORDER = { { 1, 1, 0, 0, 1 }, { 0, 1, 1, 0, 0 }, { 0, 0, 0, 1, 1 }, { 1, 0, 1, 1, 0 } };
	
	static
	{
		// Each input byte is split into its high nibble a and low nibble b, which are mixed and
		// passed through the nibble tables twice; the result puts b in the high nibble and a in
		// the low one.
		for (int q = 0; q < 2; q++)
		{
			for (int x = 0; x < 256; x++)
			{
				int a = x >> 4, b = x & 15;
				for (int r = 0; r < 2; r++)
				{
					int a1 = a ^ b, b1 = (a ^ ((b >> 1) | (b << 3)) ^ (a << 3)) & 15;
					a = Character.digit(Q_TABLES[q * 4 + r * 2].charAt(a1), 16);
					b = Character.digit(Q_TABLES[q * 4 + r * 2 + 1].charAt(b1), 16);
				}
				Q[q][x] = (b << 4) | a;
			}
		}
	}
	
	static void expandKey(byte[] key, int[] subkeys, int[] sboxes)
	{
		// k is the number of 8-byte key groups: a 20-byte key gives k=3 and is zero-padded to 24
		// bytes, while any key over 24 bytes gives k=4, and copyOf cuts a longer key to 32 bytes.
		int k = key.length <= 16 ? 2 : key.length <= 24 ? 3 : 4;
		byte[] material = java.util.Arrays.copyOf(key, 8 * k);
		int[] even = new int[k], odd = new int[k], sKey = new int[k];
		for (int i = 0; i < k; i++)
		{
			even[i] = word(material, 8 * i);
			odd[i] = word(material, 8 * i + 4);
			for (int row = 0; row < 4; row++)
			{
				int s = 0;
				for (int col = 0; col < 8; col++)
					s ^= multiply(RS[row * 8 + col], material[8 * i + col] & 0xFF, 0x14D);
				// sKey is filled in reverse group order, and RS row 0 gives the lowest byte of
				// each word.
				sKey[k - 1 - i] |= s << (8 * row);
			}
		}
		// Builds 20 pairs, 40 subkeys in all; multiplying by 0x01010101 repeats one byte in all
		// four positions, so i=1 feeds h with 0x02020202 and 0x03030303.
		for (int i = 0; i < 20; i++)
		{
			int a = h(2 * i * 0x01010101, even, k);
			int b = Integer.rotateLeft(h((2 * i + 1) * 0x01010101, odd, k), 8);
			subkeys[2 * i] = a + b;
			subkeys[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
		}
		// Each table entry already holds column(chain(...)) for its byte position j and value x,
		// so g needs only four lookups and XORs per word.
		for (int j = 0; j < 4; j++)
		{
			for (int x = 0; x < 256; x++)
				sboxes[j * 256 + x] = column(j, chain(j, x, sKey, k));
		}
	}
	
	/**
	 * Decrypts each 16-byte block of the buffer in place
	 */
	static void decrypt(byte[] buffer, int[] subkeys, int[] sboxes)
	{
		// Only whole 16-byte blocks are processed; up to 15 trailing bytes stay unchanged. Words
		// are read little-endian.
		for (int off = 0; off + 16 <= buffer.length; off += 16)
		{
			// Input whitening uses subkeys 4 to 7, and the first two words go into x2 and x3, so
			// the halves start swapped.
			int x2 = word(buffer, off) ^ subkeys[4], x3 = word(buffer, off + 4) ^ subkeys[5];
			int x0 = word(buffer, off + 8) ^ subkeys[6], x1 = word(buffer, off + 12) ^ subkeys[7];
			// Each pass runs two rounds and takes four subkeys counting down, so eight passes use
			// subkeys 39 down to 8.
			for (int k = 39; k > 8; )
			{
				int t0 = g(x2, sboxes), t1 = g(Integer.rotateLeft(x3, 8), sboxes);
				x1 = Integer.rotateRight(x1 ^ (t0 + 2 * t1 + subkeys[k--]), 1);
				x0 = Integer.rotateLeft(x0, 1) ^ (t0 + t1 + subkeys[k--]);
				t0 = g(x0, sboxes);
				t1 = g(Integer.rotateLeft(x1, 8), sboxes);
				x3 = Integer.rotateRight(x3 ^ (t0 + 2 * t1 + subkeys[k--]), 1);
				x2 = Integer.rotateLeft(x2, 1) ^ (t0 + t1 + subkeys[k--]);
			}
			// Output whitening uses subkeys 0 to 3, and the words are written back low byte first.
			int[] out = { x0 ^ subkeys[0], x1 ^ subkeys[1], x2 ^ subkeys[2], x3 ^ subkeys[3] };
			for (int i = 0; i < 16; i++)
				buffer[off + i] = (byte)(out[i / 4] >>> (8 * (i % 4)));
		}
	}
	
	private static int g(int x, int[] sboxes)
	{
		// The last byte needs no mask, because the unsigned shift by 24 already leaves a value of
		// 0 to 255.
		return sboxes[x & 0xFF] ^ sboxes[256 + ((x >>> 8) & 0xFF)] ^ sboxes[512 + ((x >>> 16) & 0xFF)] ^ sboxes[768 + (x >>> 24)];
	}
	
	private static int h(int x, int[] list, int k)
	{
		int result = 0;
		for (int j = 0; j < 4; j++)
			result ^= column(j, chain(j, (x >>> (8 * j)) & 0xFF, list, k));
		return result;
	}
	
	/**
	 * Longer keys add leading Q stages: k=4 runs five stages, k=3 four and k=2 only the last
	 * three, each stage XORing in byte j of one key word.
	 */
	private static int chain(int j, int y, int[] list, int k)
	{
		int[] order = ORDER[j];
		if (k == 4)
			y = Q[order[0]][y] ^ ((list[3] >>> (8 * j)) & 0xFF);
		if (k >= 3)
			y = Q[order[1]][y] ^ ((list[2] >>> (8 * j)) & 0xFF);
		y = Q[order[2]][y] ^ ((list[1] >>> (8 * j)) & 0xFF);
		y = Q[order[3]][y] ^ ((list[0] >>> (8 * j)) & 0xFF);
		return Q[order[4]][y];
	}
	
	private static int column(int j, int y)
	{
		int result = 0;
		for (int row = 0; row < 4; row++)
			result |= multiply(MDS[row * 4 + j], y, 0x169) << (8 * row);
		return result;
	}
	
	/**
	 * Carry-less shift-and-XOR product; when a shift sets bit 8, XOR with poly clears it again, so
	 * a and the result stay within 0 to 255.
	 */
	private static int multiply(int a, int b, int poly)
	{
		int result = 0;
		for (; b != 0; b >>= 1)
		{
			if ((b & 1) != 0)
				result ^= a;
			a <<= 1;
			if ((a & 0x100) != 0)
				a ^= poly;
		}
		return result;
	}
	
	/**
	 * Reads four bytes as a little-endian int.
	 */
	private static int word(byte[] data, int off)
	{
		return (data[off] & 0xFF) | (data[off + 1] & 0xFF) << 8 | (data[off + 2] & 0xFF) << 16 | (data[off + 3] & 0xFF) << 24;
	}
}
