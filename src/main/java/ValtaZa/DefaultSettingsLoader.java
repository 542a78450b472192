/*
 * List settings loader fixed to the LIST_NAME_INPUTS input descriptor.
 */
package ValtaZa;

class DefaultSettingsLoader extends ListSettingsLoader {

  public DefaultSettingsLoader() {
    super(LIST_NAME_INPUTS);
  }

}
