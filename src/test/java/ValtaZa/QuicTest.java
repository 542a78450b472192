package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class QuicTest {
    static final HexFormat HEX = HexFormat.of();

    @Test
    void ackFrameAndVarints() {
        AckFrame ack = new AckFrame();
        // read starts after the frame type. Largest is 10 and the first range is 2, giving [8,10].
        // Gap 3 and length 1 give largest 8-3-2=3, so [2,3]. The count of 1 extra range shows as 2
        // ranges.
        ack.read(new PacketBuffer(HEX.parseHex("0a0001020301")));
        assertArrayEquals(new long[] {8, 10, 2, 3}, ack.ackRanges);
        assertEquals(0, ack.ackDelay);
        assertEquals("ACK: (AckDelay: 0, AckRangeCount:2, AckRanges:[8,10] [2,3] )", ack.toString());
        assertTrue(ack.containsPacket(9));
        assertTrue(ack.containsPacket(3));
        assertFalse(ack.containsPacket(5));
        PacketBuffer out = new PacketBuffer();
        // write emits the frame type 02 before the body that read consumed.
        ack.write(out);
        assertEquals("020a0001020301", HEX.formatHex(out.toByteArray()));

        // The two top bits of the first byte give the varint length as 1, 2, 4 or 8 bytes. For
        // example, 7bbd is 2 bytes, and the remaining 14 bits are 0x3bbd, or 15293.
        long[] values = {151288809941952652L, 494878333L, 15293L, 37L};
        String[] wire = {"c2197c5eff14e88c", "9d7f3e7d", "7bbd", "25"};
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], new PacketBuffer(HEX.parseHex(wire[i])).readVarint());
            PacketBuffer w = new PacketBuffer();
            w.writeVarint(values[i]);
            assertEquals(wire[i], HEX.formatHex(w.toByteArray()));
        }
        // A frame cut after the delay must throw rather than return partial ranges.
        assertThrows(ConnectionException.class, () -> new AckFrame().read(new PacketBuffer(HEX.parseHex("0a00"))));
    }

    @Test
    void handshakePacketProtection() throws Exception {
        byte[] secret = HEX.parseHex("c0002e8dc0d66b261d98970b9c675985f1c757edf601b6547f4a34acba6df9a9");
        // The writer takes the secret as its first argument. The reader below gets it second, with
        // the roles swapped.
        CryptoState writer = new CryptoState(secret, new byte[32]);
        writer.deriveKeys();
        assertEquals("1f369613dd76d5467730efcbe3b1a22d", HEX.formatHex(writer.getWriteKey().key));
        assertEquals("fa044b2f42a3fd3b46fb255c", HEX.formatHex(writer.getWriteKey().iv));
        assertEquals("9f50449e04a0e810283a1e9933adedd2", HEX.formatHex(writer.getWriteKey().hp));

        HandshakePacket packet = new HandshakePacket(654321);
        packet.payload = HEX.parseHex("06004000112233445566778899aabbccddeeff");
        PacketBuffer buf = new PacketBuffer();
        packet.writeBody(buf, writer);
        byte[] wire = buf.toByteArray();

        HandshakePacket read = new HandshakePacket(0);
        read.readBody(new PacketBuffer(wire), new CryptoState(new byte[32], secret));
        assertEquals(654321, read.packetNumber);
        assertArrayEquals(packet.payload, read.payload);
        // length covers the whole packet as written.
        assertEquals(wire.length, read.length);

        // Flipping one protected bit must fail authentication with ConnectionException.
        wire[wire.length - 3] ^= 1;
        assertThrows(ConnectionException.class,
            () -> new HandshakePacket(0).readBody(new PacketBuffer(wire), new CryptoState(new byte[32], secret)));
    }
}
