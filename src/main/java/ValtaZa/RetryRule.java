package ValtaZa;

/**
 * A response worth retrying: the value found at a path of the error document matches (CONTAINS, EXACT …);
 * -1 leaves the number of retries and the wait to the request
 */
public class RetryRule {
  private String path;
  private String value;
  private String match;
  private int maxRetries = -1;
  private int waitTime = -1;

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getMatch() {
    return match;
  }

  public void setMatch(String match) {
    this.match = match;
  }

  public int getMaxRetries() {
    return maxRetries;
  }

  public void setMaxRetries(int maxRetries) {
    this.maxRetries = maxRetries;
  }

  public int getWaitTime() {
    return waitTime;
  }

  public void setWaitTime(int waitTime) {
    this.waitTime = waitTime;
  }
}
