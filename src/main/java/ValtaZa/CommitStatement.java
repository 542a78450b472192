/*
 * Parses COMMIT optionally followed by exactly one token, kept as rowOffset; any further token
 * raises an error. Formatting writes nothing, and cloning copies the base state plus rowOffset.
 */
package ValtaZa;

public class CommitStatement extends ViewBase {
    private String rowOffset;

    @Override
    public void writeTo(Formatter desc) throws Exception {
    }

    public CommitStatement(SqlContext base) {
        super(base);
    }

    public CommitStatement(SqlTokenizer q, SqlContext base) throws Exception {
        super(base);
        q.expect("COMMIT");
        SqlToken t = q.next();
        if (!t.isEnd()) {
            this.rowOffset = t.text;
            t = q.next();
            if (!t.isEnd()) {
                throw ErrorFactory.error("Unexpected token encountered: [{0}].", t.text);
            }
        }
    }

    public String getRowOffset() {
        return this.rowOffset;
    }

    @Override
    public Object clone() {
        // Built with a null context because copyFrom supplies all state.
        CommitStatement st = new CommitStatement(null);
        st.copyFrom(this);
        return st;
    }

    @Override
    protected void copyFrom(ViewBase src) {
        super.copyFrom(src);
        this.rowOffset = ((CommitStatement) src).getRowOffset();
    }
}
