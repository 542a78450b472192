/*
 * Renders an expression to text through a Formatter, using its own copy of the given format
 * context, or of the default context when none is given.
 */
package ValtaZa;

class ExpressionEvaluator extends ExpressionWriter {
    public ExpressionEvaluator(FormatContext context) {
        if (context == null)
            this.context = FormatContext.DEFAULT.copy();
        else
            this.context = context.copy();
    }

    @Override
    public String write(Expression expr) throws Exception {
        Formatter f = Formatter.create(this);
        f.setContext(context);
        // The expression must be a ViewBase; any other Expression fails this cast with a
        // ClassCastException.
        f.append((ViewBase) expr);
        return f.getText();
    }

    private FormatContext context;
}
