package ValtaZa;

/**
 * A session with SharePoint Online: dates are in UTC
 */
public class OnlineSession extends SharePointSession {
}
