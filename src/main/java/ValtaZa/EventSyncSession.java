package ValtaZa;

/**
 * A session that does not synchronize events
 */
public class EventSyncSession extends SharePointSession {
}
