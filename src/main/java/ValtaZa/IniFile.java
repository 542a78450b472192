package ValtaZa;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An INI file: [section] lines, then name=value lines; names ignore case and keep their file order
 */
public class IniFile {
  private final Map<String, ProfileSettings> sections = new LinkedHashMap<>();
  private final Map<String, String> sectionNames = new LinkedHashMap<>();

  public static IniFile open(String path) throws ConfigException {
    try (InputStream in = new FileInputStream(PacketUtil.toFile(path))) {
      return load(in);
    } catch (IOException e) {
      throw ErrorFactory.error("Cannot read {0}: {1}", path, ConfigUtil.getMessage(e));
    }
  }

  public static IniFile load(InputStream in) throws ConfigException {
    IniFile ini = new IniFile();
    // The stream passed in is closed here, also on error.
    try (in) {
      ProfileSettings section = null;
      // This splits on LF or CRLF, and each line is trimmed before it is tested.
      for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n")) {
        line = line.trim();
        if (line.startsWith("[") && line.endsWith("]")) {
          String name = line.substring(1, line.length() - 1).trim();
          // Keys are lower case. A repeated section keeps its first position, but the last
          // spelling seen is the one getSectionNames returns.
          ini.sectionNames.put(name.toLowerCase(), name);
          // A repeated section adds to the one made first.
          section = ini.sections.computeIfAbsent(name.toLowerCase(), k -> new ProfileSettings());
        } else if (section != null && line.indexOf('=') > 0 && !line.startsWith(";")) {
          // This splits at the first '=', so a=b=c gives name a and value b=c.
          section.setValue(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
        }
      }
    } catch (IOException e) {
      throw ErrorFactory.wrap(e);
    }
    return ini;
  }

  public boolean hasSection(String name) {
    return sections.containsKey(name.toLowerCase());
  }

  public List<String> getSectionNames() {
    return new ArrayList<>(sectionNames.values());
  }

  public String getValue(String section, String name) {
    return hasSection(section) ? sections.get(section.toLowerCase()).getValue(name) : null;
  }

  /**
   * the names of the section that fit the glob, in file order
   */
  public List<String> getKeys(String section, String pattern) {
    List<String> keys = new ArrayList<>();
    // An unknown section iterates the empty result list, giving no keys.
    for (String key : hasSection(section) ? sections.get(section.toLowerCase()).getKeys() : keys) {
      if (ConfigUtil.matchesPattern(key, pattern)) {
        keys.add(key);
      }
    }
    return keys;
  }
}
