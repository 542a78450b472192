package ValtaZa;

/**
 * A handler a script runs on its settings
 */
public interface ConfigHandler
{
    String getDefaultText();

    void execute(ConnectionConfig config) throws HttpException;
}
