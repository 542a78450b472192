/*
 * Holds one DNS section's resource records as parallel lists of records, class/TTL pairs and raw
 * data, writes them in wire order, and parses them back; count must come from the header, and
 * section must be set before add or parse, since each DnsRecord takes it.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/** DNS resource records (RFC 1035 4.1.3); count comes from the message header. */
public class RecordSection {
  public int count;
  public int section;
  public boolean valid;
  public List<DnsRecord> records = new ArrayList<>();
  public List<int[]> classAndTtl = new ArrayList<>();
  private List<byte[]> rdata = new ArrayList<>();

  public void add(String name, int type, int dnsClass, int ttl, byte[] data) {
    records.add(new DnsRecord(data, 0, data.length, name, section, type));
    classAndTtl.add(new int[] {dnsClass, ttl});
    rdata.add(data);
    count = records.size();
  }

  public void write(PacketBuffer writer) throws PacketException {
    for (int i = 0; i < records.size(); i++) {
      writer.writeBytes(ByteUtil.encodeLabels(records.get(i).getName(), new char[] {'.'}));
      QuestionSection.writeShort(writer, records.get(i).getType());
      QuestionSection.writeShort(writer, classAndTtl.get(i)[0]);
      writer.writeInt(classAndTtl.get(i)[1]);
      QuestionSection.writeShort(writer, rdata.get(i).length);
      writer.writeBytes(rdata.get(i));
    }
  }

  public int parse(byte[] data, int offset) {
    records.clear();
    classAndTtl.clear();
    rdata.clear();
    valid = false;
    for (int i = 0; i < count; i++) {
      StringBuilder name = new StringBuilder();
      offset = QuestionSection.readName(data, offset, name, 0);
      // After the name come 10 fixed bytes: type, class, a 4-byte TTL and the data length; a name
      // ending at 40 with length 4 gives data from 50 to 54 and a next offset of 54.
      if (offset < 0 || offset + 10 > data.length) return data.length;
      int length = (int) ByteUtil.readUnsigned(data, offset + 8, 2);
      // A length past the end stops the parse, leaving valid false and returning data.length.
      if (offset + 10 + length > data.length) return data.length;
      records.add(new DnsRecord(data, offset + 10, length, name.toString(), section, (int) ByteUtil.readUnsigned(data, offset, 2)));
      classAndTtl.add(new int[] {(int) ByteUtil.readUnsigned(data, offset + 2, 2), (int) ByteUtil.readUnsigned(data, offset + 4, 4)});
      rdata.add(ByteUtil.copyRange(data, offset + 10, length));
      offset += 10 + length;
    }
    valid = true;
    return offset;
  }
}
