package ValtaZa;

/**
 * ALTER TABLE with what it changes
 */
public class AlterTableCommand extends ViewBase
{
    private final AlterAction action;

    public AlterTableCommand(AlterAction action)
    {
        super(null);
        this.action = action;
    }
}
