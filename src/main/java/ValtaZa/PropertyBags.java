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
    for (String name : settings.getKeys()) {
      copy.setValue(name, settings.getValue(name));
    }
    return copy;
  }
}
