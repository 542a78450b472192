/*
 * Holds a database's name, provider type and connection string, its integer options by key, and a
 * privilege set for each user. Granting adds to the user's set and creates the set on first use.
 * Lookups for an unknown user see an empty set.
 */
package ValtaZa;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A database: its name, provider type and connection string, its integer options, and the privileges of its users
 */
public class DatabaseProvider
{
    private final String name;
    private final String providerType;
    private final String connectionString;
    private final Map<String, Integer> options = new HashMap<>();
    private final Map<String, Set<Privilege>> privileges = new HashMap<>();

    public DatabaseProvider(String name, String providerType, String connectionString)
    {
        this.name = name;
        this.providerType = providerType;
        this.connectionString = connectionString;
    }

    public void setIntOption(String key, int value) throws Exception
    {
        options.put(key, value);
    }

    public void setPrivilege(String user, Privilege privilege) throws Exception
    {
        // Each user has an EnumSet, so granting the same privilege twice keeps one entry.
        privileges.computeIfAbsent(user, k -> EnumSet.noneOf(Privilege.class)).add(privilege);
    }

    public boolean hasPrivilege(String user, Privilege privilege) throws Exception
    {
        return privileges.getOrDefault(user, EnumSet.noneOf(Privilege.class)).contains(privilege);
    }

    /**
     * the names of the privileges this database grants
     */
    public String[] getPrivileges()
    {
        // Merges every user's set and drops duplicates, so a privilege held by two users appears
        // once. The order across users follows HashMap iteration.
        return privileges.values().stream().flatMap(Set::stream).distinct().map(Enum::name).toArray(String[]::new);
    }
}
