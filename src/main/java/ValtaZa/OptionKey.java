package ValtaZa;

/**
 * Names of the options of a source
 */
public class OptionKey {
    public static final String SourceResolvesFunctions = "SourceResolvesFunctions";
}
