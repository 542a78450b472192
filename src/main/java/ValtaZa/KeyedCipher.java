package ValtaZa;

import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * ChaCha20 (RFC 8439) keystream on the JDK's cipher
 */
class KeyedCipher
{
  private Cipher cipher;

  void init(byte[] key, byte[] nonce, long counter, int i, int mode) throws CipherException
  {
    try
    {
      cipher = Cipher.getInstance("ChaCha20");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"),
          new ChaCha20ParameterSpec(nonce, (int) counter));
    }
    catch (java.security.GeneralSecurityException e)
    {
      throw new CipherException(e.getMessage());
    }
  }

  /**
   * XORs the block with the next keystream bytes, in place
   */
  void process(byte[] block) throws Exception
  {
    cipher.update(block, 0, block.length, block, 0);
  }
}
