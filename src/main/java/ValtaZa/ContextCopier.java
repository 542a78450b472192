/*
 * Builds a new ScriptSettings with the same five fields. Object fields such as session are shared,
 * not duplicated.
 */
package ValtaZa;

public class ContextCopier {
  public static ScriptSettings copy(ScriptSettings settings) {
    ScriptSettings copy = new ScriptSettings();
    copy.name = settings.name;
    copy.copyResults = settings.copyResults;
    copy.authToken = settings.authToken;
    copy.apiPath = settings.apiPath;
    copy.session = settings.session;
    return copy;
  }
}
