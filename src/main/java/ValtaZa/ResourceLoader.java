package ValtaZa;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

/**
 * The built-in scripts: the files of the classpath folder ValtaZa/scripts
 */
public class ResourceLoader {
   static final String FOLDER = "ValtaZa/scripts/";

   public boolean contains(String name) {
      return getClass().getClassLoader().getResource(FOLDER + name) != null;
   }

   /**
    * the text of the script, null when there is none of that name
    */
   public String read(String name) throws IOException {
      try (InputStream in = getClass().getClassLoader().getResourceAsStream(FOLDER + name)) {
         return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
   }

   /**
    * the names of the built-in scripts, in a folder or in a jar
    */
   public List<String> list() throws Exception {
      List<String> names = new ArrayList<>();
      URL url = getClass().getClassLoader().getResource(FOLDER);
      if (url == null) {
         return names;
      }
      URI uri = url.toURI();
      if (uri.getScheme().equals("jar")) {
         try (FileSystem jar = FileSystems.newFileSystem(uri, Collections.emptyMap()); Stream<Path> files = Files.list(jar.getPath(FOLDER))) {
            files.forEach(f -> names.add(f.getFileName().toString()));
         }
      } else {
         try (Stream<Path> files = Files.list(Paths.get(uri))) {
            files.forEach(f -> names.add(f.getFileName().toString()));
         }
      }
      Collections.sort(names);
      return names;
   }
}
