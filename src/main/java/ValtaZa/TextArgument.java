/*
 * Captures the rest of a tokenizer's input as one trimmed text argument. The parsing constructor
 * takes everything from the current position to the end and moves the position to the end. Clones
 * copy the text.
 */
package ValtaZa;

/**
 * Used to handle free text parameter
 */
public class TextArgument extends ViewBase {

    private String text;

    public TextArgument(SqlContext view) {
        super(view);
    }

    public TextArgument(SqlTokenizer ps, SqlContext view) throws Exception {
        super(view);

        String str = ps.getText().substring(ps.getPosition());
        text = str.trim();

        // Advances by the untrimmed length, so the position lands at the end of the input.
        ps.setPosition(ps.getPosition() + str.length());
    }

    @Override
    public void writeTo(Formatter ps) throws Exception {
    }

    @Override
	public Object clone() {
        TextArgument clone = new TextArgument(null);
        clone.copyFrom(this);
        return clone;
    }

    @Override
	protected void copyFrom(ViewBase view) {
        super.copyFrom(view);
        TextArgument p = (TextArgument) view;
        text = p.text;
    }

    /**
     * Free text parameter
     */
    public String getText() {
        return text;
    }
}
