/*
 * Wraps a setting text as a ConnectionProperty and answers UseFIPSCompliantAPI, either reading it
 * as True or False or setting the flag from the property.
 */
package ValtaZa;

/**
 * Base of the components: settings reach a component through config("Name=value") or config("Name")
 */
public class ComponentBase {
  protected boolean fipsCompliant;
  protected Object controller;

  public ComponentBase(Object controller) {
    this.controller = controller;
  }

  public String config(String setting) {
    return handleConfig(new ConnectionProperty(setting));
  }

  protected String handleConfig(ConnectionProperty property) throws ConnectionException {
    if (property.hasName("UseFIPSCompliantAPI")) {
      if (property.isGet()) {
        return fipsCompliant ? "True" : "False";
      }
      fipsCompliant = property.getBoolean();
    }
    // Any other setting, and every write, returns an empty string.
    return "";
  }
}
