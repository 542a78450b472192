package ValtaZa;

/**
 * The HTTP call the host serves on this thread
 */
public class ContextHolder {
  private static final ThreadLocal<HttpCallContext> CURRENT = new ThreadLocal<>();

  public static HttpCallContext current() {
    return CURRENT.get();
  }

  /**
   * binds the call to this thread; null unbinds
   */
  public static void bind(HttpCallContext context) {
    CURRENT.set(context);
  }
}
