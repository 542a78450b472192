package ValtaZa;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * String, number and naming helpers; StringUtil is the same class under another name
 */
public class ConfigUtil {
  /**
   * formatter names of the script language
   */
  public static final Map<String, Class<? extends AttributeFormatter>> FORMATTERS = new LinkedHashMap<>();

  static {
    FORMATTERS.put("hmacsha1", HmacSha1Function.class);
    FORMATTERS.put("dateinterval", DateIntervalFunction.class);
    FORMATTERS.put("trim", StringFunctionHandler.class);
  }

  /**
   * the script name of a formatter, else the class name
   */
  public static String nameOf(Object item) {
    for (Map.Entry<String, Class<? extends AttributeFormatter>> e : FORMATTERS.entrySet()) {
      if (e.getValue() == item.getClass()) {
        return e.getKey();
      }
    }
    return item.getClass().getSimpleName();
  }

  public static String getMessage(Throwable error) {
    return error.getMessage() != null ? error.getMessage() : error.getClass().getName();
  }

  public static boolean isNullOrEmpty(String text) {
    return text == null || text.isEmpty();
  }

  public static boolean isEmpty(String text) {
    return isNullOrEmpty(text);
  }

  public static boolean isEqual(Object a, Object b) {
    return Objects.equals(a, b);
  }

  public static String ifEmpty(String text, String defaultText) {
    return isNullOrEmpty(text) ? defaultText : text;
  }

  public static String toText(long value) {
    return Long.toString(value);
  }

  public static double parseDouble(String text, double defaultValue) {
    double[] value = new double[1];
    return text != null && NumberUtil.tryParse(text, value) ? value[0] : defaultValue;
  }

  public static int parseInt(String text) {
    return parseInt(text, 0);
  }

  public static int parseInt(String text, int defaultValue) {
    try {
      return Integer.parseInt(text.trim());
    } catch (RuntimeException e) {
      return defaultValue;
    }
  }

  /**
   * the parts between separators, empty parts left out when removeEmpty
   */
  public static String[] split(String text, boolean removeEmpty, char separator) {
    List<String> parts = new ArrayList<>();
    int start = 0;
    for (int i = 0; i <= text.length(); i++) {
      if (i == text.length() || text.charAt(i) == separator) {
        String part = text.substring(start, i);
        if (!removeEmpty || !part.isEmpty()) {
          parts.add(part);
        }
        start = i + 1;
      }
    }
    return parts.toArray(new String[0]);
  }

  public static DateValue parseDate(String text, DateValue defaultDate, String format) throws Exception {
    return isNullOrEmpty(text) ? defaultDate : DateValue.parse(text, format);
  }

  /**
   * the value without leading and trailing white space
   */
  public static String transform(String text) {
    return text.trim();
  }

  /**
   * the absolute form of a path
   */
  public static String resolvePath(EvalContext context, String path) {
    return new File(path).getAbsolutePath();
  }

  /**
   * the path taken from the directory, unless it is absolute
   */
  public static String resolvePath(EvalContext context, String directory, String path) {
    return StorageUris.isAbsolutePath(path) || isUrl(path) ? path : StorageUris.joinPaths(directory, path, "/");
  }

  public static String getFileName(String path) {
    return path == null ? null : new File(path).getName();
  }

  public static String readFile(ConnectionConfig config, String path, ReadMode mode) throws HttpException {
    return readFileWithEncoding(config, path, StandardCharsets.UTF_8.name());
  }

  public static String readFileWithEncoding(ConnectionConfig config, String path, String encoding) throws HttpException {
    try {
      return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(encoding));
    } catch (IOException | RuntimeException e) {
      throw new HttpException("rsb:parse", "Cannot read '" + path + "': " + getMessage(e));
    }
  }

  /**
   * glob match of the whole value, ignoring case: * is any text, ? one character
   */
  public static boolean matchesPattern(String value, String pattern) {
    if (value == null || pattern == null) {
      return false;
    }
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toCharArray()) {
      regex.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
    }
    return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE).matcher(value).matches();
  }

  public static String getStackTrace(Throwable error) {
    StringWriter text = new StringWriter();
    error.printStackTrace(new PrintWriter(text));
    return text.toString();
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static boolean textEquals(String a, String b, boolean ignoreCase) {
    return ignoreCase ? equalsIgnoreCase(a, b) : isEqual(a, b);
  }

  public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
    return text != null && text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
    return text != null && text.length() >= suffix.length()
        && text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static boolean inArray(String[] items, String text, boolean ignoreCase) {
    for (String item : items) {
      if (textEquals(item, text, ignoreCase)) {
        return true;
      }
    }
    return false;
  }

  /**
   * true, yes, on and 1 are true; false, no, off and 0 false; anything else gives the default
   */
  public static boolean toBoolean(String text, boolean defaultValue) {
    String value = text == null ? "" : text.trim().toLowerCase();
    if (inArray(new String[] {"true", "yes", "on", "1"}, value, false)) {
      return true;
    }
    return !inArray(new String[] {"false", "no", "off", "0"}, value, false) && defaultValue;
  }

  public static String getSystemProperty(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }

  public static String decodeBase64(String text) {
    return new String(java.util.Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
  }

  /**
   * the rules that tell an error response and a response worth retrying, one value a rule
   */
  public static void addErrorRules(ProfileSettings settings, String[] codePaths, String[] messagePaths,
      String[] retryPaths, String[] retryValues, String match) {
    String[][] rules = {codePaths, messagePaths, retryPaths, retryValues};
    String[] names = {"errorcodepath", "errormessagepath", "errorretrypath", "errorretryvalue"};
    for (int i = 0; i < rules.length; i++) {
      for (String rule : rules[i]) {
        settings.setValue(names[i], rule);
      }
    }
    settings.setValue("retrymatch", match);
  }

  /**
   * the names and values of "a=b;c=d"
   */
  public static void parseKeyValues(String text, List<String> keys, List<String> values) {
    for (String pair : split(text, true, ';')) {
      int eq = pair.indexOf('=');
      keys.add((eq < 0 ? pair : pair.substring(0, eq)).trim());
      values.add(eq < 0 ? "" : pair.substring(eq + 1).trim());
    }
  }

  /**
   * the path with forward slashes; "" for none
   */
  public static String normalize(String path) {
    return path == null ? "" : path.replace('\\', '/');
  }

  /**
   * the text without the character at its start and end
   */
  public static String trimChar(String text, char c) {
    int start = 0;
    int end = text.length();
    while (start < end && text.charAt(start) == c) {
      start++;
    }
    while (end > start && text.charAt(end - 1) == c) {
      end--;
    }
    return text.substring(start, end);
  }

  public static String[] split(String text, char separator) {
    return split(text, false, separator);
  }

  /**
   * the text split at any of the separator characters, each part trimmed when trim is set; null for no text
   */
  public static String[] split(String text, boolean trim, String separators, boolean removeEmpty) {
    return text == null ? null : split(text, trim, separators.toCharArray(), removeEmpty, false);
  }

  /**
   * the position of the value in the list, case ignored; -1 when it is not there or there is no list
   */
  public static int indexOf(String[] values, String value) {
    for (int i = 0; values != null && i < values.length; i++) {
      if (values[i] != null && values[i].equalsIgnoreCase(value)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * the keys of the table as text, in order
   */
  public static String[] sortedKeys(Map<?, ?> table) {
    return table.keySet().stream().map(String::valueOf).sorted().toArray(String[]::new);
  }

  public static void sort(Object[] items, java.util.Comparator comparator) {
    java.util.Arrays.sort(items, comparator);
  }

  public static int compareIgnoreCase(String a, String b) {
    return String.CASE_INSENSITIVE_ORDER.compare(a, b);
  }

  public static String toBooleanString(boolean value) {
    return value ? "true" : "false";
  }

  public static boolean pathExists(String path) {
    return path != null && new File(path).exists();
  }

  public static void createDirectory(String path) {
    new File(path).mkdirs();
  }

  public static Object createInstance(Class<?> type) throws Exception {
    return type.getDeclaredConstructor().newInstance();
  }

  public static String clean(String text) {
    return text == null ? "" : text.trim();
  }

  public static String join(String separator, String[] parts, int from, int to) {
    return String.join(separator, java.util.Arrays.asList(parts).subList(from, to));
  }

  public static String replace(String text, String target, String replacement) {
    return text == null ? null : text.replace(target, replacement);
  }

  public static boolean isUrl(String path) {
    return path != null && path.contains("://");
  }

  /**
   * whether the text is a script value such as [name]
   */
  public static boolean isExpression(String text) {
    return text != null && text.startsWith("[") && text.endsWith("]");
  }

  public static void checkExists(String path, String resolvedPath) throws HttpException {
    if (!new File(resolvedPath).exists()) {
      throw ErrorFactory.error("{0} does not exist.", path);
    }
  }

  public static String[] distinct(String[] items) {
    return new java.util.LinkedHashSet<>(java.util.Arrays.asList(items)).toArray(new String[0]);
  }

  /**
   * copies the options into the settings; a setting already there stays unless overwrite
   */
  public static void applyOptions(ProfileSettings options, ProfileSettings settings, boolean overwrite) {
    for (String name : options == null ? new ArrayList<String>() : options.getKeys()) {
      if (overwrite || isEmpty(settings.getValue(name))) {
        settings.setValue(name, options.getValue(name));
      }
    }
  }

  public static boolean isNullOrWhitespace(String text) {
    return text == null || text.trim().isEmpty();
  }

  public static String toLowerCase(String text) {
    return text == null ? null : text.toLowerCase();
  }

  public static String replaceAll(String text, String regex, String replacement) {
    return text.replaceAll(regex, replacement);
  }

  public static ArrayList<String> toList(String[] items) {
    return new ArrayList<>(java.util.Arrays.asList(items));
  }

  /**
   * the extension of the file a path names, without the dot; "" for none
   */
  public static String getExtension(String path) {
    String name = getFileName(path);
    return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
  }

  /**
   * the characters of a hexadecimal "0x7C" or "0x0D0A"
   */
  public static String hexToString(String hex) {
    StringBuilder text = new StringBuilder();
    for (int i = 2; i + 1 < hex.length(); i += 2) {
      text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
    }
    return text.toString();
  }

  /**
   * the name with only letters, digits and underscores
   */
  public static String simplifyName(String name) {
    try {
      return new CharRangeFilter("[a-zA-Z0-9_]").filterChars(name);
    } catch (Exception e) {
      return name;
    }
  }

  public static String htmlEncode(String text) {
    return org.apache.commons.text.StringEscapeUtils.escapeHtml4(text);
  }

  /**
   * a value as it is stored
   */
  public static String decode(String text) {
    return text;
  }

  /**
   * "rss:title" as prefix rss and local name title; null for no name
   */
  public static QualifiedName parseQualifiedName(String name) {
    if (isEmpty(name)) {
      return null;
    }
    int colon = name.indexOf(':');
    return new QualifiedName(colon < 0 ? null : name.substring(0, colon), name.substring(colon + 1));
  }

  /**
   * whether the comma-separated options hold the flag
   */
  public static boolean hasFlag(String flag, String options) {
    return options != null && inArray(split(options, true, ",", true), flag, true);
  }

  /**
   * the text with each of the characters (and the escape character itself) preceded by the escape character
   */
  public static String escape(String text, char[] chars, char escape) {
    StringBuilder out = new StringBuilder();
    for (char c : text.toCharArray()) {
      if (c == escape || new String(chars).indexOf(c) >= 0) {
        out.append(escape);
      }
      out.append(c);
    }
    return out.toString();
  }

  public static String base64Encode(String text) {
    return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
  }

  public static boolean contains(String text, String part, boolean ignoreCase) {
    return text != null && (ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part));
  }

  /**
   * whether the text is a whole number
   */
  public static boolean isNumeric(String text) {
    return text != null && text.matches("-?\\d+");
  }

  /**
   * the parts between separators (',' when none are given); a separator after a backslash is part of the text,
   * the backslash dropped when unescape
   */
  public static String[] split(String text, boolean trim, char[] separators, boolean removeEmpty, boolean unescape) {
    String seps = separators.length == 0 ? "," : new String(separators);
    List<String> parts = new ArrayList<>();
    StringBuilder part = new StringBuilder();
    for (int i = 0; i <= text.length(); i++) {
      if (i < text.length() && text.charAt(i) == '\\' && i + 1 < text.length() && seps.indexOf(text.charAt(i + 1)) >= 0) {
        part.append(unescape ? "" : "\\").append(text.charAt(++i));
      } else if (i == text.length() || seps.indexOf(text.charAt(i)) >= 0) {
        String value = trim ? part.toString().trim() : part.toString();
        if (!removeEmpty || !value.isEmpty()) {
          parts.add(value);
        }
        part.setLength(0);
      } else {
        part.append(text.charAt(i));
      }
    }
    return parts.toArray(new String[0]);
  }

  /**
   * as split, the backslashes kept
   */
  public static String[] splitRaw(String text, boolean trim, char[] separators, boolean removeEmpty, boolean escapes, boolean raw) {
    return split(text, trim, separators, removeEmpty, false);
  }

  public static boolean matchesAny(String value, String[] patterns) {
    for (String pattern : patterns) {
      if (matchesPattern(value, pattern)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isSame(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  /**
   * the entries whose names fit the glob
   */
  public static java.util.Hashtable selectByPattern(java.util.Hashtable values, String pattern) {
    java.util.Hashtable selected = new java.util.Hashtable();
    for (Object name : values.keySet()) {
      if (matchesPattern(name.toString(), pattern)) {
        selected.put(name, values.get(name));
      }
    }
    return selected;
  }

  private static final String[] CERT_STORE_TYPES = {"USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB", "PEMKEY_FILE",
      "PEMKEY_BLOB", "PUBLIC_KEY_FILE", "PUBLIC_KEY_BLOB", "SSHPUBLIC_KEY_BLOB", "P7BFILE", "P7BBLOB", "SSHPUBLIC_KEY_FILE",
      "PPKFILE", "PPKBLOB", "XMLFILE", "XMLBLOB", "JWKFILE", "JWKBLOB"};

  /**
   * the number of a certificate store type (USER 0, MACHINE 1, PFXFILE 2 … PEMKEY_BLOB 7 …); -1 for none or an unknown one
   */
  public static int parseCertStoreType(String type) {
    for (int i = 0; type != null && i < CERT_STORE_TYPES.length; i++) {
      if (CERT_STORE_TYPES[i].equalsIgnoreCase(type.trim())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * the parts between the separators; null for no text
   */
  public static String[] split(String text, String separator) {
    return text == null ? null : text.split(java.util.regex.Pattern.quote(separator));
  }

  /**
   * the error messages, one a line
   */
  public static String formatErrors(List<String> errors) {
    return String.join("\n", errors);
  }
}
