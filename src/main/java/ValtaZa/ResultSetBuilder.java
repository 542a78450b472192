package ValtaZa;

/**
 * Fills a result with the rows of a page
 */
public class ResultSetBuilder {
    private final ResultHandle handle;
    private Page page;

    public ResultSetBuilder(Context settings, ResultHandle handle) {
        this.handle = handle;
    }

    /**
     * the page the rows come from; maxPageCount is how many pages may be kept, -1 for no limit
     */
    public ResultSetBuilder withPages(Page page, int maxPageCount) {
        this.page = page;
        return this;
    }

    public ResultSetSource build() throws HttpException {
        handle.load(page);
        return handle;
    }
}
