package ValtaZa;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A regular expression that must match the whole text
 */
public class RegexPattern {
  private final Pattern pattern;

  public RegexPattern(String regex) {
    this.pattern = Pattern.compile(regex);
  }

  public boolean matches(String text) {
    return pattern.matcher(text).matches();
  }

  /**
   * the match of the whole text, its groups ready to read
   */
  public Matcher match(String text) {
    Matcher matcher = pattern.matcher(text);
    matcher.matches();
    return matcher;
  }
}
