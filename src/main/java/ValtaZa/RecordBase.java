package ValtaZa;

/**
 * A view of a record: its code, text, kind and the records it stands on
 */
public abstract class RecordBase {
  public abstract String getCode();

  public abstract String getText();

  public abstract int getKind();

  public abstract RecordData getPrimaryRecord();

  public abstract RecordData getSecondaryRecord();
}
