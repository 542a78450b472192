package ValtaZa;

/** DNS record type: its name and the names of its RDATA fields. */
public class RecordType {
  public String name;
  public String[] fieldNames;
  public int fieldCount;

  public RecordType(String name, String[] fieldNames) {
    this.name = name;
    this.fieldNames = fieldNames;
    this.fieldCount = fieldNames.length;
  }
}
