package ValtaZa;

import java.io.File;

/**
 * Local files; a relative path is taken from basePath when one is given
 */
public class FileCheck implements FileAccess {
   private ConnectionConfig config;

   public FileCheck(ConnectionConfig config) {
      this.config = config;
   }

   @Override
   public boolean exists(String path, String basePath) {
      File file = new File(path);
      if (!file.isAbsolute() && !ConfigUtil.isNullOrEmpty(basePath)) {
         file = new File(basePath, path);
      }
      return file.isFile();
   }
}
