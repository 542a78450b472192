package ValtaZa;

/**
 * How the rows of a query are paged: the bits STREAMING, EAGER, COMBINED, RESULT and PRELOAD; DEFAULT is EAGER
 */
public class PagingMode {
    public static final int STREAMING = 1;
    public static final int EAGER = 2;
    public static final int COMBINED = 4;
    public static final int RESULT = 8;
    public static final int PRELOAD = 16;
    public static final PagingMode DEFAULT = new PagingMode(EAGER);
    private final int mode;

    public PagingMode(int mode) {
        this.mode = mode;
    }

    public int resolve(Context settings, StatementContext statement) {
        return mode;
    }
}
