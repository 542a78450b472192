/*
 * Splits the cleaned text on commas into trimmed names; parse clears the list first, so calling it
 * again gives the same result rather than duplicates.
 */
package ValtaZa;

import java.util.ArrayList;

/**
 * Reads a list of names separated by commas
 */
public class KeyListParser {
  private final String text;
  private final ArrayList<String> result = new ArrayList<>();

  public KeyListParser(String text) {
    this.text = text;
  }

  public void parse() {
    result.clear();
    for (String key : ConfigUtil.split(ConfigUtil.clean(text), true, ',')) {
      result.add(key.trim());
    }
  }

  public ArrayList<String> getResult() {
    return result;
  }
}
