package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import org.junit.jupiter.api.Test;

class RandomBytesTest {
    /**
     * Sets the algorithm, seed and length in this order before generating.
     */
    static byte[] generate(RandomBytesProvider p, int algorithm, String seed, int length) {
        p.setAlgorithm(algorithm);
        p.addSeed(seed.getBytes(StandardCharsets.US_ASCII));
        p.setRandBytesLength(length);
        p.generate();
        return p.getRandomBytes();
    }

    @Test
    void algorithms() {
        // Algorithm 4 with seed "Key" yields this fixed stream. configEntry ties it to Rc4Random.
        assertEquals("eb9f7781b734ca72a7", HexFormat.of().formatHex(generate(new RandomBytesProvider(null, null), 4, "Key", 9)));

        // Algorithm 2 matches java.util.Random. A text seed is its ASCII bytes read as one
        // big-endian number, while a numeric seed is parsed as a number.
        byte[] expected = new byte[12];
        new Random(0x4b6579L).nextBytes(expected);
        assertArrayEquals(expected, generate(new RandomBytesProvider(null, null), 2, "Key", 12));
        new Random(1234).nextBytes(expected);
        assertArrayEquals(expected, generate(new RandomBytesProvider(null, null), 2, "1234", 12));

        // Algorithm 0 repeats for the same seed and differs for another seed.
        byte[] isaac = generate(new DefaultRandomEngine(null, null), 0, "seed one", 32);
        assertArrayEquals(isaac, generate(new DefaultRandomEngine(null, null), 0, "seed one", 32));
        assertFalse(Arrays.equals(isaac, generate(new DefaultRandomEngine(null, null), 0, "seed two", 32)));

        // Algorithm 1 is refused with code 101. A negative length gets code 105.
        PacketException unsupported = assertThrows(PacketException.class, () -> generate(new RandomBytesProvider(null, null), 1, "x", 4));
        assertEquals("Unsupported algorithm.", unsupported.getMessage());
        assertEquals(101, unsupported.getCode());
        assertEquals(105, assertThrows(PacketException.class, () -> generate(new RandomBytesProvider(null, null), 2, "x", -1)).getCode());
    }

    @Test
    void configEntry() {
        RandomBytesProvider fips = new RandomBytesProvider(null, null);
        // In FIPS mode algorithm 0 is refused, while algorithm 3 still returns the requested 16
        // bytes.
        assertEquals("False", fips.config("UseFIPSCompliantAPI"));
        fips.config("UseFIPSCompliantAPI=true");
        assertEquals("True", fips.config("UseFIPSCompliantAPI"));
        assertThrows(PacketException.class, () -> generate(fips, 0, "x", 4));
        assertEquals(16, generate(fips, 3, "x", 16).length);

        RandomBytesProvider rc4 = new RandomBytesProvider(null, null);
        rc4.setAlgorithm(4);
        rc4.addSeed("Key".getBytes(StandardCharsets.US_ASCII));
        Rc4Random reference = new Rc4Random();
        reference.setKey("Key".getBytes(StandardCharsets.US_ASCII));
        // After seeding, the RC4SArray setting shows the 256-entry state as hex.
        byte[] sArray = new byte[256];
        for (int i = 0; i < 256; i++) {
            sArray[i] = (byte) reference.getSArray()[i];
        }
        assertEquals(HexFormat.of().formatHex(sArray), rc4.config("RC4SArray"));

        // With OutputEncoding=2, the result is the hex text as ASCII. The 9 bytes come back as 18
        // characters.
        rc4.config("OutputEncoding=2");
        rc4.setRandBytesLength(9);
        rc4.generate();
        assertEquals("eb9f7781b734ca72a7", new String(rc4.getRandomBytes(), StandardCharsets.US_ASCII));
    }
}
