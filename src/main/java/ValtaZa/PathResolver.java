/*
 * Declares nothing itself; all it offers comes from ConfigUtil.
 */
package ValtaZa;

public class PathResolver extends ConfigUtil {
}
