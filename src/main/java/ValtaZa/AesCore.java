package ValtaZa;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * CAST-128 (RFC 2144) block function; the S-boxes, the round functions and the key
 * schedule come from BouncyCastle's CAST5Engine
 */
class AesCore
    extends CAST5Engine
{
    /**
     * Fills the 16 masking and 16 rotation subkeys and returns the round count
     */
    static int
    expandKey(byte[] key, int[] maskKeys, byte[] rotationKeys)
    {
        AesCore core = new AesCore();
        core.setKey(key);
        for (int i = 0; i < 16; i++)
        {
            maskKeys[i] = core._Km[i + 1];
            rotationKeys[i] = (byte)core._Kr[i + 1];
        }
        return key.length <= 10 ? 12 : 16;
    }

    /**
     * Encrypts the 8-byte block in place
     */
    static void
    encryptBlock(byte[] block, int[] maskKeys, byte[] rotationKeys, int rounds)
    {
        AesCore core = new AesCore();
        int left = core.BytesTo32bits(block, 0);
        int right = core.BytesTo32bits(block, 4);
        for (int i = 0; i < rounds; i++)
        {
            int f;
            if (i % 3 == 0)
                f = core.F1(right, maskKeys[i], rotationKeys[i]);
            else if (i % 3 == 1)
                f = core.F2(right, maskKeys[i], rotationKeys[i]);
            else
                f = core.F3(right, maskKeys[i], rotationKeys[i]);
            int next = left ^ f;
            left = right;
            right = next;
        }
        core.Bits32ToBytes(right, block, 0);
        core.Bits32ToBytes(left, block, 4);
    }
}
