package ValtaZa;

public class Environment {
  /**
   * the system property of that name, else the environment variable
   */
  public static String get(String name) {
    return System.getProperty(name, System.getenv(name));
  }
}
