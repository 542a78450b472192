package ValtaZa;

import java.net.Socket;

public class NetUtil {
  /**
   * wakes the threads waiting on the lock; the caller holds it
   */
  public static void signal(Object lock) {
    lock.notifyAll();
  }

  /**
   * wakes the threads waiting on the lock for the reason given; the caller holds it
   */
  public static void signalWith(Object lock, int reason) {
    lock.notifyAll();
  }

  public static String remoteHostOf(Socket socket) {
    return socket.getInetAddress().getHostAddress();
  }

  public static int remotePortOf(Socket socket) {
    return socket.getPort();
  }
}
