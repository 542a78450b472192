package ValtaZa;

import java.util.List;

/**
 * Counts one changed row a metadata item; -1, unknown, without them
 */
public class DefaultAffectedRowsTracker implements AffectedRowsTracker {
    @Override
    public int countFromMetadata(Context settings, ParsedQuery query, List<ProfileSettings> metadata) {
        return metadata.size();
    }

    @Override
    public int count(Context settings, ParsedQuery query) {
        return -1;
    }
}
