package ValtaZa;

/**
 * Hears of the events of a result cursor
 */
public interface CursorListener
{
    void handleEvent(Object event) throws Exception;
}
