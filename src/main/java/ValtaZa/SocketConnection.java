/*
 * Wraps one TCP socket and a background reader thread, reporting events through overridable on*
 * hooks that do nothing by default. setConnected(true) uses an attached socket or dials the remote
 * host and port, marks the connection open and active, and starts the reader; setListening(true)
 * opens a server socket whose acceptor thread passes the one connection it accepts to
 * registerSocket, which by default attaches it and calls setConnected. The reader hands each chunk
 * to onDataIn and calls closeConnection when the stream ends or fails. The open and active flags
 * are shared between the caller's thread and these background threads.
 */
package ValtaZa;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * One TCP connection, made to the remote host and port or taken from a listening socket, and a thread that
 * reads it while data is accepted. The subclass hears of it through the on* hooks.
 */
public abstract class SocketConnection {
  /**
   * A shared zero-length array, used as the default terminator.
   */
  protected static final byte[] emptyData = new byte[0];
  protected final Object syncLock = new Object();
  protected boolean useDaemonThreads = true;
  private final Object connectionId;
  private String remoteHost;
  private int remotePort;
  private Socket socket;
  private ServerSocket serverSocket;
  /**
   * Volatile because the reader and acceptor threads read these while other threads change them.
   */
  private volatile boolean acceptData;
  private volatile boolean active;
  /**
   * Set by opened and never cleared, so onConnectionOpened fires at most once per object.
   */
  private boolean opened;
  /**
   * True from a successful connect until the next close; guarded by this object's lock so only one
   * close reports a disconnect.
   */
  private boolean open;
  private int bufferSize = 8192;
  private int outBufferSize;
  private boolean bufferedMode;
  private byte[] terminator = emptyData;
  private boolean secureMode;
  private int debugLevel;
  private ConnectionException error;

  public SocketConnection(Object connectionId) {
    this.connectionId = connectionId;
  }

  public void setRemoteHost(String remoteHost) {
    this.remoteHost = remoteHost;
  }

  public void setRemotePort(int remotePort) {
    this.remotePort = remotePort;
  }

  public void setBufferedMode(boolean bufferedMode) {
    this.bufferedMode = bufferedMode;
  }

  public void setTerminator(byte[] terminator) {
    this.terminator = terminator;
  }

  public void setBufferSize(int bufferSize) {
    this.bufferSize = bufferSize;
  }

  public int getOutBufferSize() {
    return outBufferSize;
  }

  public void setSecureMode(boolean secureMode) {
    this.secureMode = secureMode;
  }

  public void setDebugLevel(int debugLevel) {
    this.debugLevel = debugLevel;
  }

  /**
   * while false, the reader leaves the data waiting in the socket
   */
  public void setAcceptData(boolean acceptData) {
    this.acceptData = acceptData;
  }

  public void attachSocket(Socket socket) {
    this.socket = socket;
  }

  /**
   * true connects to the remote host and port, or takes the socket attached; false closes the connection
   */
  public void setConnected(boolean connected, boolean wait) {
    if (!connected) {
      closeConnection(false);
      return;
    }
    try {
      // A socket set by attachSocket or registerSocket is used as is; otherwise a new one is
      // dialled.
      if (socket == null) {
        socket = new Socket(remoteHost, remotePort);
      }
    } catch (IOException e) {
      // The failure goes to the onConnected hook with code 302 and is then thrown with the same
      // code and text.
      onConnected(302, "Can't connect to " + remoteHost + ":" + remotePort + ": " + ConnectionException.causeText(e));
      throw new ConnectionException(302, "Can't connect to " + remoteHost + ":" + remotePort + ": " + ConnectionException.causeText(e));
    }
    // Set under the same lock that closeConnection takes.
    synchronized (this) {
      open = true;
    }
    opened();
    onConnected(0, "");
    // The reader starts only after onConnected has run, so that hook sees the connection before
    // any onDataIn.
    Thread reader = ThreadUtil.newThread(this::readConnection);
    reader.setDaemon(useDaemonThreads);
    reader.start();
  }

  /**
   * true opens a socket on a free port and hands the connection it accepts to registerSocket
   */
  public void setListening(boolean listening) {
    try {
      if (!listening) {
        if (serverSocket != null) {
          serverSocket.close();
        }
        return;
      }
      // Port 0 lets the system pick a free port, which getLocalPort then reports.
      serverSocket = new ServerSocket(0);
    } catch (IOException e) {
      throw new ConnectionException(301, "Can't listen: " + ConnectionException.causeText(e));
    }
    opened();
    Thread acceptor = ThreadUtil.newThread(() -> {
      // The try-with-resources closes the server socket after the first accept, so only one
      // connection is taken.
      try (ServerSocket server = serverSocket) {
        registerSocket(server.accept());
      } catch (IOException | ConnectionException e) {
        // Errors are reported only while active, so a close made through closeConnection, which
        // clears active first, stays silent.
        if (active) {
          onConnected(301, "Can't accept a connection: " + ConnectionException.causeText(e));
        }
      }
    });
    acceptor.setDaemon(useDaemonThreads);
    acceptor.start();
  }

  public boolean isListening() {
    return serverSocket != null && !serverSocket.isClosed();
  }

  /**
   * the port the listening socket took
   */
  public int getLocalPort() {
    return serverSocket.getLocalPort();
  }

  private void opened() {
    // active is set on every open, but the opened callback only the first time.
    active = true;
    if (!opened) {
      opened = true;
      onConnectionOpened(connectionId);
    }
  }

  private void readConnection() {
    // One buffer is reused for every read, so each chunk is copied out at its exact length before
    // it is passed on.
    byte[] buffer = new byte[bufferSize];
    try {
      InputStream in = socket.getInputStream();
      while (isActive()) {
        if (!acceptData) {
          // While data is not accepted the loop polls every 2 ms and leaves the bytes in the
          // socket.
          Thread.sleep(2);
          continue;
        }
        int n = in.read(buffer);
        // -1 means the peer closed its side of the stream.
        if (n < 0) {
          break;
        }
        onDataIn(Arrays.copyOf(buffer, n), true);
      }
    } catch (IOException | InterruptedException e) {
      // the connection was closed
    } catch (ConnectionException e) {
      // A ConnectionException thrown from a hook during delivery is reported through onError with
      // its code.
      onError(e.getCode(), e.getMessage());
    }
    // Runs on every way out of the loop, so the connection is closed whenever the reader stops.
    closeConnection(false);
  }

  /**
   * a connection accepted by the listening socket; by default it becomes this connection
   */
  protected boolean registerSocket(Socket socket) {
    attachSocket(socket);
    setConnected(true, false);
    return true;
  }

  public void closeConnection(boolean wait) {
    boolean wasOpen;
    synchronized (this) {
      // Reading and clearing open in one locked step means only the first of several concurrent
      // closes sees true and fires onDisconnected.
      wasOpen = open;
      open = false;
      active = false;
    }
    try {
      if (socket != null) {
        socket.close();
      }
      if (serverSocket != null) {
        serverSocket.close();
      }
    } catch (IOException ignore) {
    }
    if (wasOpen) {
      onDisconnected(0, "");
    }
  }

  /**
   * writes all the bytes
   */
  public void send(byte[] data, int offset, int length, int kind) {
    try {
      // Flushes after every write so nothing waits in the stream's buffer.
      socket.getOutputStream().write(data, offset, length);
      socket.getOutputStream().flush();
    } catch (IOException e) {
      throw new ConnectionException(204, "Can't send: " + ConnectionException.causeText(e));
    }
  }

  public void sendData(byte[] data) {
    send(data, 0, data.length, 0);
  }

  /**
   * from the start until the connection closes
   */
  public boolean isActive() {
    return active;
  }

  protected boolean isStopped() {
    return !isActive();
  }

  /**
   * lets the other threads signal under the lock for a moment
   */
  protected void doEvents() {
    synchronized (syncLock) {
      try {
        // Waits at most 10 ms; an interrupt ends the wait and the interrupt flag is set again for
        // the caller.
        syncLock.wait(10);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  public void setError(ConnectionException error) {
    this.error = error;
    // A null clears the stored error without calling onException.
    if (error != null) {
      onException(error);
    }
  }

  protected void onConnectionOpened(Object connection) {
  }

  public void onConnected(int errorCode, String errorText) {
  }

  public void onDisconnected(int errorCode, String errorText) {
  }

  public void onDataIn(byte[] data, boolean isNewFrame) {
  }

  public void onError(int code, String message) {
  }

  public void onMessage(String message) {
  }

  public void onException(Exception error) {
  }

  public void log(int level, String message, String kind) {
  }
}
