package ValtaZa;

/**
 * What the reading of a text source needs: its settings (the meta item), the operation's options and the writer
 */
public class ParseContext {
  private final ConnectionConfig config;
  private final ProfileSettings meta;
  DataWriter writer;

  public ParseContext(ConnectionConfig config, ProfileSettings meta) {
    this.config = config;
    this.meta = meta;
  }

  public void attachWriter(DataWriter writer) {
    this.writer = writer;
  }

  public ProfileSettings getMeta() {
    return meta;
  }

  public ProfileSettings getOptions() {
    return config.getSecondaryItem();
  }

  public RowParser createParser(ResponseHeaderHandler headerHandler) {
    return new RowParser(this, headerHandler);
  }
}
