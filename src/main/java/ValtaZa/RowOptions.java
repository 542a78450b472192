package ValtaZa;

/**
 * How rows of a text source are read
 */
public class RowOptions {
  /**
   * which rows of another field count than expected are skipped: none (FALSE), all (TRUE),
   * those with more fields (EXTRA) or with fewer (MISSING)
   */
  public enum IncompleteRowPolicy { FALSE, TRUE, EXTRA, MISSING }

  /**
   * which white space around values is removed
   */
  public enum TrimPolicy { NONE, BOTH, LEADING, TRAILING }

  public static IncompleteRowPolicy parseIncompleteRowPolicy(String text) {
    String value = ConfigUtil.clean(text).toUpperCase();
    return value.equals("EXTRA") || value.equals("MISSING") ? IncompleteRowPolicy.valueOf(value)
        : ConfigUtil.toBoolean(value, false) ? IncompleteRowPolicy.TRUE : IncompleteRowPolicy.FALSE;
  }

  public static TrimPolicy parseTrimPolicy(String text) {
    String value = ConfigUtil.clean(text).toUpperCase();
    return value.equals("LEADING") || value.equals("TRAILING") ? TrimPolicy.valueOf(value)
        : ConfigUtil.toBoolean(value, false) ? TrimPolicy.BOTH : TrimPolicy.NONE;
  }
}
