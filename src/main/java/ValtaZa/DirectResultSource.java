package ValtaZa;

/**
 * The rows of a page as the service gave them, without a script's columns
 */
public class DirectResultSource extends SimpleResult {
    private final Page page;

    public DirectResultSource(Context settings, Page page, ParsedQuery query) {
        super(settings, null, null);
        this.page = page;
    }

    public void load() throws HttpException {
        load(page);
    }
}
