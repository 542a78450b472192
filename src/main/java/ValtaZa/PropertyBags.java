package ValtaZa;

/**
 * Makes settings bags
 */
public class PropertyBags {
  public static ProfileSettings create() {
    return new ProfileSettings();
  }

  public static ProfileSettings copy(ProfileSettings settings) {
    ProfileSettings copy = create();
    // Every value of a repeated key is copied, in index order, not just the first.
    for (String name : settings.getKeys()) {
      for (int i = 0; i < settings.getValueCount(name); i++) {
        copy.addValue(name, settings.getIndexedValue(name, i));
      }
    }
    return copy;
  }
}
