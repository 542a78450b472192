package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Covers a clean parse of the sample keyring, extra bytes inside a blob, and error 147 for damaged
 * or short input.
 */
class KeyboxParserTest {
    /**
     * Records every message but keeps only the error codes. It enables every level so the parser
     * emits its full text output.
     */
    static class Recorder implements LogListener {
        List<String> messages = new ArrayList<>();
        List<Integer> errors = new ArrayList<>();

        public void onError(int errorCode, String message) {
            errors.add(errorCode);
        }

        public void onMessage(String message) {
            messages.add(message);
        }

        public boolean isLevelEnabled(int level) {
            return true;
        }
    }

    static byte[] sample() throws Exception {
        return KeyboxParserTest.class.getResourceAsStream("/sample-pubring.kbx").readAllBytes();
    }

    @Test
    void parsesKeybox() throws Exception {
        KeyboxParser parser = new KeyboxParser();
        Recorder log = new Recorder();
        parser.setListener(log);
        parser.parse(sample());
        assertEquals(List.of(), log.errors);
        String text = String.join("\n", log.messages);
        assertTrue(text.contains("Type: OpenPGP"), text);
        assertTrue(text.contains("Key-Fingerprint: 77baa606414d91a556a4c0e25d87bbdc5ce5807e"), text);
        assertEquals(1, parser.getBlobs().size());
        assertEquals("77baa606414d91a556a4c0e25d87bbdc5ce5807e",
            java.util.HexFormat.of().formatHex(((PGPPublicKey) parser.getBlobs().get(0)).getFingerprint()));

        // Grows the first blob by four bytes. Its big-endian length at offset 32 rises by 4, and
        // its trailing 20-byte SHA-1 is recomputed over everything before it. With a length of
        // 1000, the digest covers offsets 32..1016 and is stored at 1016..1036.
        byte[] kbx = sample();
        int length = java.nio.ByteBuffer.wrap(kbx, 32, 4).getInt();
        byte[] spaced = java.util.Arrays.copyOf(kbx, kbx.length + 4);
        java.nio.ByteBuffer.wrap(spaced, 32, 4).putInt(length + 4);
        byte[] checksum = java.security.MessageDigest.getInstance("SHA-1").digest(java.util.Arrays.copyOfRange(spaced, 32, 32 + length - 16));
        System.arraycopy(checksum, 0, spaced, 32 + length - 16, 20);
        KeyboxParser reserved = new KeyboxParser();
        reserved.parse(spaced);
        assertEquals(1, reserved.getBlobs().size());

        byte[] corrupt = sample();
        // One flipped bit breaks the checksum. The parser must report 147 through the listener and
        // keep no blob, rather than throw.
        corrupt[corrupt.length - 60] ^= 0x01;
        KeyboxParser bad = new KeyboxParser();
        Recorder badLog = new Recorder();
        bad.setListener(badLog);
        bad.parse(corrupt);
        assertEquals(List.of(147), badLog.errors);
        assertEquals(0, bad.getBlobs().size());

        // With no listener the same code is thrown instead. The header claims a 32-byte blob, but
        // only five bytes exist.
        assertEquals(147, assertThrows(PacketException.class, () -> new KeyboxParser().parse(new byte[] {0, 0, 0, 32, 1})).getCode());
    }

    @Test
    void findsKeyring(@TempDir Path dir) throws Exception {
        assertFalse(KeyboxParser.hasKeyring(dir.toString()));
        Files.write(dir.resolve("pubring.kbx"), sample());
        assertTrue(KeyboxParser.hasKeyring(dir.toString()));
        // A path naming the keyring file itself is accepted even though nothing is created at that
        // path here.
        assertTrue(KeyboxParser.hasKeyring("/home/u/.gnupg/pubring.kbx"));
    }
}
