package ValtaZa;

/**
 * A table description that holds nothing, in the state given
 */
public class EmptyMetaResult implements TableMetaData {
    private final CompletionState state;

    public EmptyMetaResult(CompletionState state) {
        this.state = state;
    }
}
