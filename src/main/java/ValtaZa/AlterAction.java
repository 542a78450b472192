package ValtaZa;

public enum AlterAction
{
    DROP_CONSTRAINT
}
