package ValtaZa;

/**
 * A handler a script runs on its settings
 */
public interface ConfigHandler extends SchemaOperation
{
    String getDefaultText();

    @Override
    default String getResultName()
    {
        return getDefaultText();
    }
}
