/*
 * Keeps a fixed table of four character sets, each with one collation, a numeric id and a maximum
 * length. It looks entries up by charset name or by collation name, ignoring case.
 */
package ValtaZa;

/**
 * The character sets and their default collations
 */
public class CharsetInfo
{
    /**
     * Constructor arguments are name, description, collation, id and maxLength; both lookups scan
     * the entries in this order and return the first match.
     */
    public static final CharsetInfo[] ALL = {
        new CharsetInfo("utf8", "UTF-8 Unicode", "utf8_general_ci", 33, 3),
        new CharsetInfo("utf8mb4", "UTF-8 Unicode", "utf8mb4_general_ci", 45, 4),
        new CharsetInfo("latin1", "cp1252 West European", "latin1_swedish_ci", 8, 1),
        new CharsetInfo("binary", "Binary pseudo charset", "binary", 63, 1)};

    private final String charset;
    private final String description;
    private final String collation;
    private final int id;
    private final int maxLength;

    private CharsetInfo(String charset, String description, String collation, int id, int maxLength)
    {
        this.charset = charset;
        this.description = description;
        this.collation = collation;
        this.id = id;
        this.maxLength = maxLength;
    }

    /**
     * Returns null for an unknown name; a null argument also gives null, since
     * equalsIgnoreCase(null) is false.
     */
    public static CharsetInfo forCharset(String charset)
    {
        for (CharsetInfo info : ALL)
        {
            if (info.charset.equalsIgnoreCase(charset))
            {
                return info;
            }
        }
        return null;
    }

    public static CharsetInfo forCollation(String collation)
    {
        for (CharsetInfo info : ALL)
        {
            if (info.collation.equalsIgnoreCase(collation))
            {
                return info;
            }
        }
        return null;
    }

    public String getCharset()
    {
        return charset;
    }

    public String getDescription()
    {
        return description;
    }

    public String getCollation()
    {
        return collation;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Every entry answers true here and in isCompiled, and 1 from getSortLength, whatever its own
     * values.
     */
    public boolean isDefault()
    {
        return true;
    }

    public boolean isCompiled()
    {
        return true;
    }

    public int getSortLength()
    {
        return 1;
    }

    public int getMaxLength()
    {
        return maxLength;
    }
}
