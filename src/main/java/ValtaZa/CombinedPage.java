package ValtaZa;

/**
 * The rows of a page read first, then those of a page streamed after it
 */
public class CombinedPage extends Page {
    private final PreloadedPage preloaded;

    public CombinedPage(Context settings, PreloadedPage preloaded, StreamingPage streaming) {
        super(streaming);
        this.preloaded = preloaded;
    }

    @Override
    public java.util.List<ProfileSettings> getResults() throws HttpException {
        java.util.List<ProfileSettings> rows = new java.util.ArrayList<>(preloaded.getResults());
        rows.addAll(super.getResults());
        return rows;
    }
}
