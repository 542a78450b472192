package ValtaZa;

/**
 * The SharePoint settings of a list operation, with the inputs it declares
 */
class ListSettingsLoader extends SharePointConfig {
  final String inputs;

  ListSettingsLoader(String inputs) {
    this.inputs = inputs;
  }
}
