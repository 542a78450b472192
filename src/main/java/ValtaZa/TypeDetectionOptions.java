package ValtaZa;

/**
 * What TypeDetector may answer: the types it leaves out, and the date and time patterns it tries first
 */
public class TypeDetectionOptions {
  public String[] dateFormats = {"yyyy-MM-dd", "MM/dd/yyyy"};
  public String[] timeFormats = {"HH:mm:ss", "HH:mm"};
  public String culture;
  String[] ignoredTypes = new String[0];

  /**
   * type names separated by commas, such as "int,date"
   */
  public void setIgnoredTypes(String types) {
    ignoredTypes = ConfigUtil.split(ConfigUtil.clean(types).toLowerCase(), true, ',');
  }
}
