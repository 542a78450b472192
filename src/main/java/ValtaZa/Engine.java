package ValtaZa;

/**
 * Stand-in for the engine a CallbackWrapper drives, whose work is not known here: it takes, without using them,
 * the settings it is given, and processText hands the text back unchanged; no text (null) is an error.
 */
public class Engine {
  public boolean initializing;

  /**
   * The listener and source are taken but not kept.
   */
  public Engine(ProgressListener listener, Object source) {
  }

  public void setStrict(boolean strict) {
  }

  public void setLevel(int level) {
  }

  public void setName(String name) {
  }

  public void setKey(byte[] key) {
  }

  public void setIv(byte[] iv) {
  }

  public void setSalt(byte[] salt) {
  }

  public void setMode(String mode) {
  }

  public void setLabel(String label) {
  }

  public void setDebug(boolean debug) {
  }

  public void setRetries(int retries) {
  }

  public void setVerbose(boolean verbose) {
  }

  /**
   * The text comes back as given. Null is refused with a ConnectionException rather than passed
   * through.
   */
  public String processText(String text) {
    if (text == null) {
      throw new ConnectionException(1, "No text to process.");
    }
    return text;
  }
}
