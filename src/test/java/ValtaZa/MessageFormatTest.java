package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class MessageFormatTest {
    @Test
    void envelopePacket() {
        // A default packet round-trips with a five-byte zero header. Dropping the last byte must
        // throw ConnectionException rather than yield a partial header.
        byte[] encoded = new HeaderedPacket().encode();
        HeaderedPacket decoded = new HeaderedPacket();
        decoded.decode(encoded);
        assertArrayEquals(new byte[5], decoded.getHeader());
        assertThrows(ConnectionException.class, () -> new HeaderedPacket().decode(Arrays.copyOf(encoded, encoded.length - 1)));
    }

    @Test
    void pagingSettings() {
        ProtoSettingsMessage m = new ProtoSettingsMessage();
        m.setTotalCount(100);
        m.setPageSize(10);
        m.setPresenceFlag();
        byte[] wire = m.serialize();
        assertEquals(4, wire[0]);
        ProtoSettingsMessage p = new ProtoSettingsMessage();
        p.parse(wire);
        assertEquals(100, p.getTotalCount());
        assertEquals(10, p.getPageSize());
        assertTrue(p.hasPresenceFlag());
        // Fields that were never set read back as -1.
        assertEquals(-1, p.getStartId());
        assertEquals(-1, p.getSkipRows());
    }

    @Test
    void partCodecs() {
        // Six payload bytes over three parts encode to a 48-byte block. decode returns the bytes
        // it consumed, which must equal the block length.
        MultiPartCodec three = new MultiPartCodec(new CodecOptions());
        three.leadCodec.data = new byte[] {1, 2};
        three.midCodec.data = new byte[] {3};
        three.tailCodec.data = new byte[] {4, 5, 6};
        OutputBuffer out = new OutputBuffer();
        three.encode(out);
        byte[] block = out.toByteArray();
        assertEquals(48, block.length);
        MultiPartCodec back = new MultiPartCodec();
        assertEquals(48, back.decode(block));
        assertTrue(back.leadCodec.complete && back.midCodec.complete && back.tailCodec.complete);
        assertArrayEquals(new byte[] {4, 5, 6}, back.tailCodec.data);

        TwoPartCodec two = new TwoPartCodec();
        two.headerCodec.data = new byte[] {9};
        two.dataCodec.data = "payload".getBytes();
        OutputBuffer out2 = new OutputBuffer();
        two.encode(out2);
        byte[] twoBlock = out2.toByteArray();
        TwoPartCodec twoBack = new TwoPartCodec();
        twoBack.decode(twoBlock);
        assertTrue(twoBack.headerCodec.complete && twoBack.dataCodec.complete);
        assertEquals("payload", new String(twoBack.dataCodec.data));

        // Two blocks are written back to back, the second with a payload over 65535 bytes. Its
        // last byte is set so that truncation would show. decode must stop at the end of the first
        // block, so the caller can slice off the rest.
        OutputBuffer both = new OutputBuffer();
        two.encode(both);
        two.dataCodec.data = new byte[70000];
        two.dataCodec.data[69999] = 7;
        two.encode(both);
        byte[] stream = both.toByteArray();
        TwoPartCodec first = new TwoPartCodec();
        assertEquals(twoBlock.length, first.decode(stream));
        TwoPartCodec second = new TwoPartCodec();
        second.decode(Arrays.copyOfRange(stream, twoBlock.length, stream.length));
        assertTrue(second.dataCodec.complete);
        assertArrayEquals(two.dataCodec.data, second.dataCodec.data);

        // A block cut after 10 bytes leaves the header complete and the data part marked
        // incomplete, without throwing.
        TwoPartCodec cut = new TwoPartCodec();
        cut.decode(Arrays.copyOf(twoBlock, 10));
        assertTrue(cut.headerCodec.complete);
        assertFalse(cut.dataCodec.complete);
    }

    @Test
    void decoderChoice() throws Exception {
        // Each binary column type with size 12 and a context gets a BinaryDecoder. Size 4 with no
        // context, or a text type, gets the shared default instance.
        for (int type : new int[] {Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY}) {
            assertTrue(CodecFactory.createDecoder(type, 12, new DecoderContext()) instanceof BinaryDecoder);
        }
        assertSame(CodecFactory.DEFAULT_INSTANCE, CodecFactory.createDecoder(Types.VARBINARY, 4, null));
        assertSame(CodecFactory.DEFAULT_INSTANCE, CodecFactory.createDecoder(Types.VARCHAR, 12, null));
    }
}
