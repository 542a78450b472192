package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host program (an API server) that would run this library: there is none, so the server is
 * not disabled, it serves no metadata of its own, and its session's response holds no items
 */
public class ServerInfo {
    public boolean isDisabled() {
        return false;
    }

    /**
     * whether the host lists the tables itself
     */
    public boolean isSupported() {
        return false;
    }

    public ServerInfo getResponse() {
        return this;
    }

    public ServerInfo getSection(MetadataSection section, boolean create) {
        return this;
    }

    public List<ProfileSettings> getItems() {
        return new ArrayList<>();
    }
}
