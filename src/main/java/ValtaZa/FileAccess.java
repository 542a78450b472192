/*
 * Asks whether a path names an existing file, with basePath given for resolving the path.
 */
package ValtaZa;

public interface FileAccess {
   boolean exists(String path, String basePath) throws Exception;
}
