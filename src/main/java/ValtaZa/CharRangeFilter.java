/*
 * Parses a small filter expression made of bracketed character sets and a {n} or {n,m} length
 * limit, then filterChars keeps the characters of an input that pass. The constructor fills the
 * include and exclude range lists and the limits; matchesChar checks exclusions before inclusions.
 * If '_' itself passes, each rejected character becomes '_' instead of being dropped, and output
 * stops once maxLength characters are produced.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.List;

class CharRangeFilter {

  /**
   * Null means there is no include set, so every character that is not excluded passes.
   */
  private List<CharRange> includeRanges;
  private List<CharRange> excludeRanges;
  private int filterChars = -1;
  private int maxLength = -1;

  public CharRangeFilter(String filterExpr) throws Exception {

    for (int i = 0; i < filterExpr.length(); i++) {
      char ch = filterExpr.charAt(i);
      if ('[' == ch) {
        i++;
        ch = filterExpr.charAt(i);

        boolean negRange = false;
        // A '^' right after '[' turns every range in that bracket into an exclusion.
        if (ch == '^') {
          negRange = true;
          i++;
        }

        CharRange range = null;
        boolean nextIsChar = false;
        // For "[a-z0-9_]", 'a' opens a range, '-' marks the next character as its end, 'z' closes
        // a..z, 0..9 is built the same way, and '_' stays a single character because its end
        // remains 0.
        while (i < filterExpr.length()) {
          ch = filterExpr.charAt(i);
          if (ch == ']') {
            break;
          }
          else if (ch == '-') {
            nextIsChar = true;
          }
          else {
            if (nextIsChar) {
              // A character after '-' with no open range, as in "[-a]", is skipped and adds no
              // range; in "[a-]" the range for 'a' stays single.
              if (range != null) {
                range.end = ch;
                range = null;
              }
            } else {
              range = createRange(negRange);
              range.start = ch;
            }
           nextIsChar = false;
          }
          i++;
        }
      }
      else if ('{' == ch) {
        // "{3,10}" sets filterChars to 3 and maxLength to 10, "{5}" sets both to 5, and "{,8}"
        // sets only maxLength; characters outside brackets and braces are ignored.
        int limitIndex = filterExpr.indexOf('}', i + 1);
        if (limitIndex > i) {
          String maxLen = filterExpr.substring(i + 1, limitIndex);
          String[] limits = ConfigUtil.split(maxLen, false, ',');
          if (limits.length == 1) {
            if (!ConfigUtil.isNullOrEmpty(limits[0])) {
              filterChars = ConfigUtil.parseInt(limits[0], -1);
              maxLength = filterChars;
            }
          }
          else if (limits.length == 2) {
            if (!ConfigUtil.isNullOrEmpty(limits[0])) {
              filterChars = ConfigUtil.parseInt(limits[0], -1);
            }

            if (!ConfigUtil.isNullOrEmpty(limits[1])) {
              maxLength = ConfigUtil.parseInt(limits[1], -1);
            }
          }
        }
      }
    }
  }

  public String filterChars(String input) {
    StringBuilder buf = new StringBuilder();
    char replaceMissingChar = 0;
    // With filter "[a-z_]", the input "Hello World" becomes "_ello__orld", since 'H', the space
    // and 'W' are each replaced.
    if (matchesChar('_')) {
      replaceMissingChar = '_';
    }

    int length = input.length();
    for (int i = 0; i < length; i++) {
      char ch = input.charAt(i);
      if (matchesChar(ch)) {
        buf.append(ch);
      }
      else if (replaceMissingChar != 0) {
        buf.append(replaceMissingChar);
      }

      // The limit counts output characters, including replacements; a maxLength of 0 or less means
      // no limit.
      if (maxLength > 0 && buf.length() >= maxLength) {
        break;
      }
    }
    return buf.toString();
  }

  private boolean matchesChar(char ch) {
    // Exclusion wins over inclusion; once an include list exists, a character must hit one of its
    // ranges.
    boolean ok = (includeRanges == null);
    if (excludeRanges != null) {
      for (CharRange range : excludeRanges) {
        if (range.matches(ch)) {
          return false;
        }
      }
    }

    if (includeRanges != null) {
      for (CharRange range : includeRanges) {
        if (range.matches(ch)) {
          return true;
        }
      }
    }
    return ok;
  }

  private CharRange createRange(boolean negRange) {
    CharRange range = new CharRange();

    if (negRange) {
      if (excludeRanges == null) {
        excludeRanges = new ArrayList<CharRange>();
      }
      excludeRanges.add(range);
    }
    else {
      if (includeRanges == null) {
        includeRanges = new ArrayList<CharRange>();
      }
      includeRanges.add(range);
    }
    return range;
  }

  class CharRange {

    public char start = 0;
    public char end = 0;

    public CharRange() {
    }

    public boolean matches(char ch) {
      // An end of 0 marks a single-character range that matches only start.
      if (end == 0) {
        return (ch == start);
      }
      else {
        return (ch >= start && ch <= end);
      }
    }
  }
}
