package ValtaZa;

/**
 * Runs the script of a page result
 */
public class ResultProcessor {
    private final PageResult result;

    public ResultProcessor(Context settings, PageResult result) {
        this.result = result;
    }

    public void process(boolean all) throws HttpException {
        result.run();
    }
}
