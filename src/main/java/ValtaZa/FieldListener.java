package ValtaZa;

/**
 * Takes the fields of each row a DataWriter finds
 */
public interface FieldListener {
  void addField(String value);

  void endRow();
}
