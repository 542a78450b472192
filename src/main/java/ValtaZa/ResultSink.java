package ValtaZa;

/**
 * Adds property, record-header, indexed-value, sequence and flag writers to ResultWriter;
 * writeExtendedRecord also carries catalog, schema, table and column.
 */
public abstract interface ResultSink
        extends ResultWriter
{
  public abstract void writeIntProperty(String name, int index, String value);

  public abstract void writeProperty(String name, String value);

  public abstract void writeNamedProperty(String name, String key, String value);

  public abstract void writeTypedProperty(String name, String type, String value);

  public abstract void writeRecordHeader(String name, String type, String key, String value, String extra, long length);

  public abstract void writeExtendedRecord(String name, long length, String type, String key, String value, String catalog, String schema, String table, String column);

  public abstract void writeIndexedValue(int index, String value);

  public abstract void writeCount(int count);

  public abstract void writeSequenceEntry(int index, long position, int length, String value);

  public abstract void writeFlag(int flag);

  public abstract void writeBooleanArray(String name, boolean[] values);
}
