package ValtaZa;

public interface CloneableItem extends Cloneable
{
    Object clone();
}
