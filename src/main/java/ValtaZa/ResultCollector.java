package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a copy of each item a script pushes
 */
public class ResultCollector implements PushHandler {
   private final List<ProfileSettings> results = new ArrayList<>();

   @Override
   public void push(EvalContext session, Row item) {
      results.add(new ProfileSettings(Row.copy(item, true)));
   }

   public List<ProfileSettings> getResults() {
      return results;
   }
}
