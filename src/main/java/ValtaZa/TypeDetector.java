/*
 * Keeps, per column, one flag for each entry of TYPES; every flag starts true, and addSample
 * clears each type a non-blank sample does not parse as. getType returns the first type still
 * flagged, so the order of TYPES decides which type is narrowest. The options supply the ignored
 * types and the date and time patterns.
 */
package ValtaZa;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the narrowest type that holds every sample of a column: bool, int, long, decimal, date, datetime,
 * time, else string; "unknown" when all samples were empty. An ignored type is passed over.
 */
public class TypeDetector {
  private static final String[] TYPES = {"bool", "int", "long", "decimal", "date", "datetime", "time", "string"};
  private final TypeDetectionOptions options;
  private final Map<String, boolean[]> fitting = new HashMap<>();

  public TypeDetector(TypeDetectionOptions options) {
    this.options = options;
  }

  public void addSample(String column, String value) {
    // Blank samples change nothing; a column that only ever saw blanks has no entry, and getType
    // reports unknown.
    if (ConfigUtil.isNullOrWhitespace(value)) {
      return;
    }
    boolean[] fit = fitting.computeIfAbsent(column, k -> {
      boolean[] all = new boolean[TYPES.length];
      java.util.Arrays.fill(all, true);
      return all;
    });
    // The loop stops before string, whose flag stays true and so always ends getType's scan.
    for (int type = 0; type < TYPES.length - 1; type++) {
      // A cleared flag stays cleared: samples "1" then "3000000000" clear bool at once and int at
      // the second, which exceeds the int range, so the column becomes long.
      fit[type] = fit[type] && fits(TYPES[type], value.trim());
    }
  }

  public String getType(String column) {
    if (!fitting.containsKey(column)) {
      return "unknown";
    }
    int type = 0;
    while (!fitting.get(column)[type]) {
      type++;
    }
    return TYPES[type];
  }

  private boolean fits(String type, String value) {
    // An ignored type never fits, so ignoring int makes the sample "5" a long.
    if (ConfigUtil.inArray(options.ignoredTypes, type, true)) {
      return false;
    }
    try {
      switch (type) {
        case "bool": return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
        case "int": Integer.parseInt(value); return true;
        case "long": Long.parseLong(value); return true;
        case "decimal": new BigDecimal(value); return true;
        case "date": return parses(value, options.dateFormats, LocalDate::parse);
        // A T separator becomes a space, so both ISO and space-separated timestamps can match the
        // two fixed patterns.
        case "datetime": return parses(value.replace('T', ' '), new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}, LocalDateTime::parse);
        // Only time reaches here, since string is never tested.
        default: return parses(value, options.timeFormats, LocalTime::parse);
      }
    } catch (RuntimeException e) {
      return false;
    }
  }

  /**
   * Patterns are tried in order and the first that parses wins; the parsed value is discarded.
   */
  private static boolean parses(String value, String[] patterns, java.util.function.BiFunction<String, DateTimeFormatter, ?> parser) {
    for (String pattern : patterns) {
      try {
        parser.apply(value, DateTimeFormatter.ofPattern(pattern));
        return true;
      } catch (RuntimeException e) {
        // the next pattern
      }
    }
    return false;
  }
}
