package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class DnsTest {
    static String field(DnsRecord r, int i) {
        r.setFieldIndex(i);
        return r.getValueString();
    }

    @Test
    void recordFields() {
        // rdata at offset 0, length 4, type 1.
        DnsRecord a = new DnsRecord(new byte[] {(byte) 192, 0, 2, 1}, 0, 4, "h", 1, 1);
        assertEquals("192.0.2.1", field(a, 0));
        assertEquals("A", a.getTypeName());
        assertEquals("ADDRESS", a.getFieldName());

        // "example.com" at offset 0, then MX rdata whose exchange ends with a pointer to it
        byte[] msg = HexFormat.of().parseHex("076578616d706c6503636f6d00" + "000a046d61696cc000");
        // rdata starts at 13, right after the name, length 9; the whole message is passed because
        // the compression pointer refers back to offset 0.
        DnsRecord mx = new DnsRecord(msg, 13, 9, "example.com", 1, 15);
        assertEquals(2, mx.getFieldCount());
        assertEquals("10", field(mx, 0));
        assertEquals("mail.example.com", field(mx, 1));
        assertEquals("EXCHANGE", mx.getFieldName());
        // getFieldBytes gives the field's text form, not its wire bytes.
        assertEquals("10", new String(mx.getFieldBytes(0)));

        // WKS, X25, NAPTR and A6 rdata, each followed by the bytes of a next record
        byte[] wks = HexFormat.of().parseHex("c0000201" + "06" + "40" + "ff");
        // Length 6 is 4 address bytes, protocol, one bitmap byte; 0x40 sets port 1 only, and the
        // trailing 0xff past rdlength must be ignored.
        assertEquals("1", field(new DnsRecord(wks, 0, 6, "h", 1, 11), 2));
        byte[] x25 = HexFormat.of().parseHex("0c333131303631373030393536" + "0361626300");
        // The leading length byte 0x0c is 12 characters, so rdlength is 13.
        assertEquals("311061700956", field(new DnsRecord(x25, 0, 13, "h", 1, 19), 0));
        byte[] naptr = HexFormat.of().parseHex("0064000a" + "0153" + "00" + "00" + "045f736970045f756470076578616d706c6503636f6d00");
        assertEquals("_sip._udp.example.com", field(new DnsRecord(naptr, 0, naptr.length, "h", 1, 35), 5));
        // A prefix length of 64 leaves (128 - 64) / 8 = 8 suffix bytes before the prefix name.
        byte[] a6 = HexFormat.of().parseHex("40" + "0000000000000001" + "0361626300");
        DnsRecord a6Record = new DnsRecord(a6, 0, a6.length, "h", 1, 38);
        assertEquals("1", field(a6Record, 1));
        assertEquals("abc", field(a6Record, 2));

        byte[] v6 = HexFormat.of().parseHex("20010db8000000000000000000000001");
        // The longest zero run compresses to "::".
        assertEquals("2001:db8::1", field(new DnsRecord(v6, 0, 16, "h", 1, 28), 0));
        byte[] mapped = HexFormat.of().parseHex("00000000000000000000ffffc0000201");
        // An IPv4-mapped address prints its last four bytes dotted.
        assertEquals("::ffff:192.0.2.1", field(new DnsRecord(mapped, 0, 16, "h", 1, 28), 0));

        byte[] soa = HexFormat.of().parseHex("026e7300" + "02686d00" + "78a4b1c0" + "00000e10" + "00000258" + "00093a80" + "0000012c");
        DnsRecord s = new DnsRecord(soa, 0, soa.length, "z", 1, 6);
        assertEquals(7, s.getFieldCount());
        assertEquals("ns", field(s, 0));
        assertEquals(Long.toString(0x78a4b1c0L), field(s, 2));
        assertEquals("SERIAL", s.getFieldName());
        assertEquals("3600", field(s, 3));
        assertEquals("600", field(s, 4));
        assertEquals("604800", field(s, 5));
        assertEquals("300", field(s, 6));
        // Serial and refresh here exceed Integer.MAX_VALUE and must print unsigned, e.g.
        // 0x80000000 as 2147483648.
        byte[] bigSoa = HexFormat.of().parseHex("026e7300" + "02686d00" + "ee6b2800" + "80000000" + "00000258" + "00093a80" + "0000012c");
        DnsRecord big = new DnsRecord(bigSoa, 0, bigSoa.length, "z", 1, 6);
        assertEquals("4000000000", field(big, 2));
        assertEquals("2147483648", field(big, 3));

        // An A record has one field, so index 1 is out of range.
        assertEquals(221, assertThrows(PacketException.class, () -> a.setFieldIndex(1)).getCode());
    }

    @Test
    void messageSections() {
        DnsPacketWriter writer = new DnsPacketWriter();
        writer.questions.add("www.example.com", 1, 1);
        writer.records.add("www.example.com", 1, 1, 3600, new byte[] {(byte) 192, 0, 2, 7});
        PacketBuffer out = new PacketBuffer();
        writer.write(out);
        byte[] wire = out.toByteArray();

        DnsPacketWriter reader = new DnsPacketWriter();
        // read parses as many entries as the preset counts and returns the bytes consumed, which
        // must be the whole write output.
        reader.questions.count = 1;
        reader.records.count = 1;
        assertEquals(wire.length, reader.read(wire));
        assertTrue(reader.questions.valid && reader.records.valid);
        assertEquals("www.example.com", reader.questions.names.get(0));
        assertArrayEquals(new int[] {1, 1}, reader.questions.typeAndClass.get(0));
        DnsRecord answer = reader.records.records.get(0);
        assertEquals("www.example.com", answer.getName());
        assertEquals(1, answer.getType());
        assertEquals(1, reader.records.classAndTtl.get(0)[0]);
        assertEquals("192.0.2.7", field(answer, 0));

        DnsPacketWriter truncated = new DnsPacketWriter();
        truncated.questions.count = 1;
        // Ten bytes end inside the question name; read marks the section invalid instead of
        // throwing.
        truncated.read(java.util.Arrays.copyOf(wire, 10));
        assertFalse(truncated.questions.valid);
    }
}
