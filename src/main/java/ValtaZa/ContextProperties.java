/*
 * Maps ConnectionProperties onto a Context: get and set go straight to its values. getBoolean
 * converts the stored text, passing the default along.
 */
package ValtaZa;

/**
 * The properties of a caller's Context
 */
public class ContextProperties implements ConnectionProperties {
  private final Context context;

  public ContextProperties(Context context) {
    this.context = context;
  }

  public String get(String name) {
    return context.getValue(name);
  }

  public void set(String name, String value) {
    context.setValue(name, value);
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    return ConfigUtil.toBoolean(get(name), defaultValue);
  }

  public Context getContext() {
    return context;
  }
}
