/*
 * Splits a setting at its first '=', trimming the name but not the value. " Timeout = 30" gives
 * name "Timeout" and value " 30", and getInt trims that to 30.
 */
package ValtaZa;

/**
 * One configuration request: "Name=value" sets a value, "Name" alone asks for it
 */
public class ConnectionProperty {
  private String name;
  private String value;

  public ConnectionProperty(String setting) {
    int eq = setting.indexOf('=');
    this.name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
    this.value = eq < 0 ? null : setting.substring(eq + 1);
  }

  public boolean hasName(String name) {
    return this.name.equalsIgnoreCase(name);
  }

  public boolean is(String name) {
    return hasName(name);
  }

  public boolean isGet() {
    return this.value == null;
  }

  public String getString() {
    return this.value;
  }

  public boolean getBoolean() {
    // Only "true" in any case, or "1", counts as true. Call this, like getInt, only when isGet is
    // false.
    return "true".equalsIgnoreCase(this.value.trim()) || "1".equals(this.value.trim());
  }

  public int getInt() {
    return Integer.parseInt(this.value.trim());
  }
}
