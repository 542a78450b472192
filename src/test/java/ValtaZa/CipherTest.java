package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

class CipherTest {
    static final HexFormat HEX = HexFormat.of();

    @Test
    void cast128CounterMode() throws Exception {
        byte[] key = HEX.parseHex("0123456712345678234567893456789a");
        byte[] iv = HEX.parseHex("0123456789abcdef");
        byte[] keystream = new AesKeyStream(key, iv, 8, 0, 16).process(new byte[8]);
        assertEquals("238b4fe5847e44b2", HEX.formatHex(keystream));

        byte[] message = "three blocks of CAST-128 text!".getBytes(StandardCharsets.US_ASCII);
        byte[] encrypted = new AesKeyStream(key, iv, 8, 0, 16).process(message);
        assertFalse(Arrays.equals(message, encrypted));
        AesKeyStream decrypting = new AesKeyStream(key, iv, 8, 0, 16);
        byte[] first = decrypting.process(Arrays.copyOf(encrypted, 5));
        byte[] rest = decrypting.process(Arrays.copyOfRange(encrypted, 5, encrypted.length));
        assertEquals(new String(message, StandardCharsets.US_ASCII),
            new String(first, StandardCharsets.US_ASCII) + new String(rest, StandardCharsets.US_ASCII));
    }

    @Test
    void twofishCbcDecrypt() throws Exception {
        byte[] iv = HEX.parseHex("000102030405060708090a0b0c0d0e0f");
        byte[] message = "Twofish in CBC mode with PKCS#7 padding, forty-six".getBytes(StandardCharsets.US_ASCII);
        for (int keyLength : new int[] {16, 24, 32}) {
            byte[] key = new byte[keyLength];
            for (int i = 0; i < keyLength; i++) {
                key[i] = (byte) (i * 7 + 1);
            }
            Cipher bc = Cipher.getInstance("Twofish/CBC/PKCS7Padding", new BouncyCastleProvider());
            bc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Twofish"), new IvParameterSpec(iv));
            byte[] encrypted = bc.doFinal(message);
            assertArrayEquals(message, new DecryptingBlockReader(key, iv, 16, 0, 0).decrypt(encrypted));

            encrypted[encrypted.length - 1] ^= 0x55;
            assertThrows(CipherException.class, () -> new DecryptingBlockReader(key, iv, 16, 0, 0).decrypt(encrypted));
        }
    }

    @Test
    void chacha20Keystream() throws Exception {
        byte[] key = new byte[32];
        for (int i = 0; i < 32; i++) {
            key[i] = (byte) i;
        }
        byte[] nonce = HEX.parseHex("000000000000004a00000000");
        byte[] text = ("Ladies and Gentlemen of the class of '99: If I could offer you only one tip for the future, "
            + "sunscreen would be it.").getBytes(StandardCharsets.US_ASCII);
        byte[] out = new KeyedBlockStream(key, nonce, 0, 0, 1, 0, 1).process(text);
        assertEquals("6e2e359a2568f98041ba0728dd0d6981", HEX.formatHex(out, 0, 16));
        assertEquals("874d", HEX.formatHex(out, out.length - 2, out.length));
    }
}
