package ValtaZa;

import java.util.List;

/**
 * Counts the rows a change made; a connector hands in its class as the AffectedRowsTracker setting
 */
public interface AffectedRowsTracker {
    int countFromMetadata(Context settings, ParsedQuery query, List<ProfileSettings> metadata);

    int count(Context settings, ParsedQuery query);
}
