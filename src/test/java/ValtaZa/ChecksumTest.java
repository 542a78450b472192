package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Random;
import org.junit.jupiter.api.Test;

class ChecksumTest {
    static byte[] data(int n) {
        byte[] b = new byte[n];
        new Random(7).nextBytes(b);
        return b;
    }

    @Test
    void adler32() {
        Adler32Checksum a = new Adler32Checksum();
        byte[] w = "Wikipedia".getBytes(StandardCharsets.US_ASCII);
        a.update(w, 0, w.length);
        assertEquals(0x11E60398L, a.getValue());
        assertEquals("11e60398", HexFormat.of().formatHex(a.toBytes()));

        byte[] d = data(70000);
        Adler32Checksum b = new Adler32Checksum();
        b.update(d, 0, 30000);
        b.update(d, 30000, 40000);
        java.util.zip.Adler32 z = new java.util.zip.Adler32();
        z.update(d);
        assertEquals(z.getValue(), b.getValue());
    }

    @Test
    void crc32() {
        Crc32 c = new Crc32();
        byte[] w = "123456789".getBytes(StandardCharsets.US_ASCII);
        c.update(w, 0, w.length);
        assertEquals(0xCBF43926, c.getValue());

        byte[] d = data(5000);
        Crc32 b = new Crc32();
        b.update(d, 0, d.length);
        java.util.zip.CRC32 z = new java.util.zip.CRC32();
        z.update(d);
        assertEquals((int) z.getValue(), b.getValue());
    }

    @Test
    void sha384() throws Exception {
        Sha512Digest s = new Sha512Digest();
        s.update("abc".getBytes(StandardCharsets.US_ASCII), 0, 3);
        assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7",
            HexFormat.of().formatHex(s.digest()));

        byte[] d = data(1000);
        byte[] expected = MessageDigest.getInstance("SHA-384").digest(d);
        int[] cuts = {0, 1, 111, 112, 129, 240, 500, 1000};
        Sha512Digest part = new Sha512Digest();
        Sha512Digest copy = null;
        for (int i = 1; i < cuts.length; i++) {
            part.update(d, cuts[i - 1], cuts[i] - cuts[i - 1]);
            if (cuts[i] == 240) {
                copy = (Sha512Digest) part.clone();
            }
        }
        copy.update(d, 240, 760);
        assertArrayEquals(expected, part.digest());
        assertArrayEquals(expected, copy.digest());
        Sha512Digest edge = new Sha512Digest();
        edge.update(d, 0, 112);
        assertArrayEquals(MessageDigest.getInstance("SHA-384").digest(java.util.Arrays.copyOf(d, 112)), edge.digest());
    }
}
