package ValtaZa;

/**
 * Stream that forwards the received data to a listener.
 */
class CallbackStream extends AbstractStream {

 
  /**
   	Target byte receiver - receiver of data
   */
  ByteReceiver listener = null; 
  
  /**
   * Constructor
   * @param stream  Data stream 
   * @param state   State
   */
  public CallbackStream(Object stream, Object state) {
    super(stream, state);
  }

  

  /**
   * Set byte receiver listener
   * @param data  Byte receiver
   */
  public void setListener(ByteReceiver data) {
    this.listener = data;
    // Enabled state follows the listener, so clearing the listener disables the stream.
    setEnabled(listener != null);
  }


  /**
   * Perform method close
   */
  public void close() {
    // Drains while the listener is still attached; only then is it cleared and the stream
    // disabled.
    drain();
    setListener(null);
  }


  // -------- Protected --------------------------------------

  @Override
  protected void onData(byte [] data, String mime, long size,
      int totalChunks) {
    // Data arriving with no listener is dropped.
    if (listener != null) {
      listener.write(data);
    }
  }


}
