package ValtaZa;

import java.util.Hashtable;

/**
 * The settings a RowParser starts with: the source's URI and Charset, the options, and what the storage told of it
 */
public class ParseSetup {
  final ProfileSettings meta;
  final ProfileSettings options;
  final Hashtable extra;
  /**
   * the character set the source's schema.ini gives, used when the settings give no Charset
   */
  java.nio.charset.Charset encoding;

  public ParseSetup(ProfileSettings meta, ProfileSettings options, Hashtable extra) {
    this.meta = meta;
    this.options = options;
    this.extra = extra;
  }
}
