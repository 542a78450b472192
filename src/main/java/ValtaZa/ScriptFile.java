package ValtaZa;

/**
 * A script found by name: its text, where it is (its path, or its name among the built-in scripts) and its
 * type: 1 a file of the Location folder, 2 a built-in script, 0 text handed in as it is
 */
public class ScriptFile {
   public final String content;
   public final int type;
   public final String path;

   public ScriptFile(String content, int type, String path) {
      this.content = content;
      this.type = type;
      this.path = path;
   }

   /**
    * the name of the file, without its folder
    */
   public String getName() {
      return path == null ? null : path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
   }
}
