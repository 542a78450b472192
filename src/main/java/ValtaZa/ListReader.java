package ValtaZa;

/**
 * Reads the fields of a list entry
 */
class ListReader {
  protected String[] fields = new String[0];

  protected String readField(int index) {
    return index < fields.length ? fields[index] : null;
  }

  /**
   * the names of a comma-separated field
   */
  protected String[] splitNames(String text) {
    return text == null ? new String[0] : ConfigUtil.split(text, true, ',');
  }
}
