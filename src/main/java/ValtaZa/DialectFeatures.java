package ValtaZa;

/**
 * What a database dialect supports: the driver's own column types
 */
public class DialectFeatures
{
    public boolean useNativeTypes;
}
