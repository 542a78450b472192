package ValtaZa;

/**
 * How SQL is spoken to a JDBC driver
 */
public class DatabaseDialect
{
    protected final Config config;

    public DatabaseDialect(Config config)
    {
        this.config = config;
    }

    public DialectFeatures getFeatures()
    {
        return new DialectFeatures();
    }
}
