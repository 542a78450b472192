/*
 * Parses the file once, at construction, into a table of profiles keyed by section name. Each
 * section header starts a new profile that the following key = value lines fill. Lookups then
 * translate connection setting names into file keys through the static KEYS table. A read failure
 * becomes a ConfigException naming the path.
 */
package ValtaZa;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The profiles of an AWS credentials file: [name] sections of key = value lines
 */
public class AwsCredentialsFile {
  /**
   * Maps lower-cased connection setting names to file keys; several settings share a key, e.g.
   * securitytoken and awssessiontoken both read aws_session_token.
   */
  private static final Map<String, String> KEYS = new HashMap<>();

  static {
    KEYS.put("accesskey", "aws_access_key_id");
    KEYS.put("secretkey", "aws_secret_access_key");
    KEYS.put("securitytoken", "aws_session_token");
    KEYS.put("awssessiontoken", "aws_session_token");
    KEYS.put("rolearn", "role_arn");
    KEYS.put("awsrolearn", "role_arn");
    KEYS.put("mfaserialnumber", "mfa_serial");
    KEYS.put("temporarytokenduration", "duration_seconds");
    KEYS.put("awsexternalid", "external_id");
  }

  private final Hashtable<String, Profile> profiles = new Hashtable<>();

  public AwsCredentialsFile(String path) throws ConfigException {
    try {
      Profile profile = null;
      for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
        line = line.trim();
        if (line.startsWith("[") && line.endsWith("]")) {
          String name = line.substring(1, line.length() - 1).trim();
          profile = new Profile();
          // A header [profile dev] is stored as dev, the same as [dev]; a repeated name replaces
          // the earlier profile.
          profiles.put(name.startsWith("profile ") ? name.substring(8).trim() : name, profile);
        } else if (profile != null && line.indexOf('=') > 0 && !line.startsWith("#") && !line.startsWith(";")) {
          // Lines before any header, comment lines starting with # or ;, and lines with no = or
          // with = first are skipped; the key is lower-cased and split at the first =, so a value
          // may itself contain =.
          profile.values.put(line.substring(0, line.indexOf('=')).trim().toLowerCase(), line.substring(line.indexOf('=') + 1).trim());
        }
      }
    } catch (IOException e) {
      throw ErrorFactory.error("Cannot read the AWS credentials file {0}: {1}", path, ConfigUtil.getMessage(e));
    }
  }

  public Hashtable<String, Profile> getProfiles() {
    return profiles;
  }

  /**
   * One profile; a connection setting name reads the key that stands for it
   */
  public static class Profile {
    private final Map<String, String> values = new HashMap<>();

    /**
     * A setting name missing from KEYS is looked up as-is, lower-cased.
     */
    public String get(String settingName) {
      String name = settingName.toLowerCase();
      return values.get(KEYS.getOrDefault(name, name));
    }
  }
}
