package ValtaZa;

/**
 * What the method of a request allows
 */
public class HttpStatus {
    /**
     * whether the pages of a read (method 0) may be kept for later reads
     */
    public static boolean isCacheable(int method) {
        return method == 0;
    }
}
