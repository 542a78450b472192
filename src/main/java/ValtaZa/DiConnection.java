/*
 * Runs one transfer over a socket on its own worker thread, either sending a data block or a file
 * stream, or receiving into an output stream, with optional ModeZCodec compression. Progress,
 * errors, logs and results all go to a DiListener. start picks the direction, opens the socket
 * side and launches runConnection, which loops while holding syncLock and acts on the integer
 * state. sendData, beginReceive and onConnected move that state forward. onDataIn writes received
 * data. destroy and onDisconnected set state 8, which ends the loop, and the loop then resets the
 * state to 0. Streams, offset and ModeZ must be set before start.
 */
package ValtaZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class DiConnection extends SocketConnection {

    /**
     * Receives every notification. destroy sets it to null, which silences all notify and handle
     * calls and lets later destroy calls return at once.
     */
    private DiListener listener = null;
    /**
     * Block queued by sendData. When it is non-null, the send branch transmits it instead of
     * reading inputStream, and then clears it.
     */
    private byte[] pendingData = null;

    /**
     * Read in chunks by the send branch. Closed and nulled after sending and by destroy.
     */
    private InputStream inputStream = null;
    /**
     * Receives the decompressed incoming bytes in onDataIn. It is closed when the receive ends or
     * a write fails.
     */
    private OutputStream outputStream = null;
    private boolean sendMode = true;
    
    private boolean modeZOn = false;
    /**
     * Stored level as reported by getModeZLevel. The codec gets it scaled by 6/9 and truncated, so
     * the default 7 becomes (int)4.67 = 4.
     */
    private int modeZLevel = 7;
    private ModeZCodec modeZ = null;

    private Thread thread = null;
    /**
     * Shared by the caller's thread and the worker. The code uses 0 when idle, 1 after start and 2
     * after onConnectionOpened. It uses 3 when connected with nothing requested, and 4 or 6 when a
     * send or receive was requested before connecting. Sending runs in 5 and receiving in 7. 8
     * ends the loop.
     */
    private int state = 0;
    /**
     * Running total passed to progress callbacks. It starts at offset when offset > 0, so with
     * offset 1000 the first 65536-byte chunk reports 66536.
     */
    private long bytesDone = 0;

    private long offset = 0;

    /**
     * Error of the current transfer, passed to notifyResult. A non-zero value in onDataIn's
     * finally block ends the receive.
     */
    private int errorCode = 0;
    private String errorText = "";

    public DiConnection(DiListener listener,
            Object connId) {
        super(connId);
        this.listener = listener;
        // Unbuffered mode with an empty terminator. setModeZ(true) applies the same two settings
        // again.
        setBufferedMode(false);
        setTerminator(emptyData);
        setBufferSize(64 * 1024);
    }

    /**
     * Enabling creates a new codec with the scaled level. Disabling closes and drops the existing
     * codec. onDisconnected also closes it.
     */
    public void setModeZ(boolean value) {
        this.modeZOn = value;
        if (value) {
            modeZ = new ModeZCodec();
            modeZ.setLevel((int)(modeZLevel / 9.0 * 6.0));
            setBufferedMode(false);
            setTerminator(emptyData);
        } else {
            if (modeZ != null) {
                modeZ.close();
                modeZ = null;
            }
        }
    }

    public int getModeZLevel() {
        return modeZLevel;
    }

    /**
     * Rescales only an existing codec; otherwise the value waits for setModeZ(true). Level 9 gives
     * 6 and level 3 gives 2.
     */
    public void setModeZLevel(int level) {
        this.modeZLevel = level;
        if (modeZ != null) {
            modeZ.setLevel((int)(modeZLevel / 9.0 * 6.0));
        }
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * If setListening or setConnected throws a ConnectionException, the thread is created but
     * never started, so its reference is dropped before the exception is rethrown.
     */
    public void start(boolean sendMode) {
        this.sendMode = sendMode;
        state = 1;
        try {
            thread = ThreadUtil.newThread(new Runnable() {
                @Override
                public void run() {
                    runConnection();
                }
            });
            thread.setDaemon(useDaemonThreads);
            // Send mode calls setListening(true) and waits for registerSocket. Otherwise it calls
            // setConnected(true, false). Both keep data acceptance off until startReceiving.
            if (this.sendMode) {
            	setAcceptData(false);
            	setListening(true);
            } else {
            	setAcceptData(false);
            	setConnected(true, false);
            }
            thread.start();
        } catch (ConnectionException ce) {
            thread = null;
            throw ce;
        }
    }

    @Override
    public void sendData(byte[] data) {
        this.pendingData = data;
        // From state 3 (already connected) it goes straight to 5, so the loop sends on its next
        // pass. From any other state it records 4, which onConnected promotes to 5.
        state = (state != 3) ? 4 : 5;
    }

    public void beginReceive() {
        // Same pattern as sendData: 6 waits for onConnected, and 7 enables receiving right away.
        state = (state != 3) ? 6 : 7;
        if (state == 7) {
            startReceiving();
        }
    }

    /**
     * The null-listener guard makes repeated calls harmless, because only the first call gets past
     * it.
     */
    public void destroy() {
        if (listener == null) return;
        logDebug("Destroying the DI immediately. Closing input and output stream.");

        // stop listening for DI connection
        if (isListening()) {
            setListening(false);
            logDebug("Destroying the DI immediately. Stop listening for DI.");
        }
        listener = null;
        
        // Set before the connection closes so that runConnection, including its state-7 wait, sees
        // the end.
        state = 8;
        
        // close the connection
        closeConnection(false);

        // closing local stream
        try {
            if (inputStream != null) inputStream.close();
        } catch (Exception ex) { } finally {
            inputStream = null;
        }

        try {
            if (outputStream != null) outputStream.close();
        } catch (Exception ex) { } finally {
            outputStream = null;
        }
    }

    public boolean isIdle() {
        return (state == 0);
    }

    public boolean isConnected() {
        // Only states 2 and 3 count as connected. Once a transfer is requested or running (states
        // 4 to 7), this returns false.
        return (state == 3 || state == 2);
    }

    public boolean isReceiving() {
        return (state == 7);
    }

    public void setInputStream(InputStream value) {
        this.inputStream = value;
    }

    public void setOutputStream(OutputStream value) {
        this.outputStream = value;
    }

    @Override
    public void setError(ConnectionException ce) {
        super.setError(ce);
        // Only clearing the error (null) wakes the threads waiting on syncLock.
        if (ce == null) {
        	synchronized (syncLock) 
            {
        		NetUtil.signal(syncLock);
        		NetUtil.signalWith(syncLock, 1);
            }
        }
    }

    @Override
    public void onException(Exception ce) {
        if (ce != null && listener != null) {
            listener.handleException(ce);
        }
    }

    @Override
    protected boolean isStopped() {
        return !isActive();
    }

    @Override
    protected boolean registerSocket(Socket s) {
        logDebug("Begin registerSocket");

        // If the peer matches the listener's PI host, that host differs from the public host, and
        // the listener uses the public host, the public host is recorded instead of the peer's
        // address.
        String remoteHost = NetUtil.remoteHostOf(s);
        if (remoteHost.equals(listener.getPiHost()) && 
            !remoteHost.equals(listener.getPublicHost()) &&
            listener.usesPublicHost()) {
            setRemoteHost(listener.getPublicHost());
        } else {
            setRemoteHost(remoteHost);
        }

        setRemotePort(NetUtil.remotePortOf(s));
        setSecureMode(false);
        
        attachSocket(s);
     
        setConnected(true, false);

        logDebug("End registerSocket");
        // Every accepted socket is attached and marked connected, so the method always returns
        // true.
        return true;
    }

    @Override
    protected void onConnectionOpened(Object connection) {
        state = 2;
    }

    @Override
    public void onConnected(int errorCode, String errorText) {
        // On success, pending requests are promoted: 6 becomes 7 and starts receiving, 4 becomes
        // 5, and any other state becomes 3. On failure, state 8 makes the loop exit.
        if (errorCode == 0) {
            if (state == 6) {
                state = 7;
            } else if (state == 4) {
                state = 5;
            } else {
                state = 3;
            }
            logVerb("DI connected.");
            if (state == 7) {
                startReceiving();
            }
            synchronized (syncLock) {
                NetUtil.signal(syncLock);
            }
        } else {
            logVerb("DI failed to connect. " + errorText);
            state = 8;
        }
    }

    @Override
    public void onDisconnected(int errorCode, String errorText) {
        // release the compressor
        if (modeZ != null) {
            modeZ.close();
            modeZ = null;
        }

        // close file stream
        if (state == 7) {
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException ioex) {
                onError(305, "Filed to close receiving file stream.");
            }
            outputStream = null;
            notifyResult(0, this.errorCode, this.errorText);
        }
        state = 8;
        logVerb("DI disconnected.");
        destroy();
        synchronized (syncLock) {
        	NetUtil.signal(syncLock);
        }
    }

    @Override
    public void onDataIn(byte[] data, boolean isNewFrame) {
        // Data that arrives outside state 7 is dropped.
        if (state == 7) {
            // receiving data into file
            if (modeZ != null) {
                // Decompression happens before counting, so bytesDone counts decompressed bytes.
                data = modeZ.decompress(data, 0, data.length);
            }
            bytesDone += data.length;
            try {
                outputStream.write(data, 0, data.length);
                notifyDataReceived(0, bytesDone, data);
            } catch (IOException ioex) {
                String ioMsg = "Can't write to LocalFile: " + ConnectionException.causeText(ioex);
                errorCode = 206;
                errorText = "Error on receiving data: " + ioMsg;
                onError(errorCode, errorText);
            } finally {
                // Checks the field, so a failed write closes the output, reports the result and
                // destroys the connection within this same call.
                if (errorCode != 0) {
                    try {
                        outputStream.close();
                    } catch (IOException ioex) {
                        onError(305, "Filed to close receiving file stream.");
                    }
                    outputStream = null;
                    notifyResult(0, errorCode, errorText);
                    destroy();
                }
            }
        }
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            listener.handleError(this, code, message);
        }
    }

    @Override
    public void setDebugLevel(int dbgLevel) {
        super.setDebugLevel(dbgLevel);
        if (listener != null) {
            listener.handleDebugLevel(this, dbgLevel);
        }
    }

    @Override
    public void onMessage(String msg) {
        if (listener != null) {
            listener.handleMessage(this, msg);
        }
    }

    @Override
    public void log(int err, String errMsg, String connInfo) {
        if (listener != null) {
            listener.handleLog(this, err, errMsg, connInfo);
        }
    }

    public void notifyFileState(int state) {
        if (listener != null) {
            listener.handleFileState(state);
        }
    }

    public void notifyDataReceived(int state, long bytes, byte[] data) {
        if (listener != null) {
            listener.handleTransferProgress(state, bytes, data);
        }
    }

    public void notifyResult(int state, int errorCode, String errorText) {
        if (listener != null) {
            listener.handleTransferResult(state, errorCode, errorText);
        }
    }

    private void logVerb(String msg) {
        log(2, msg, "Verb");
    }

    private void logDebug(String msg) {
        log(3, msg, "Debug");
    }

    private void startReceiving() {
        logVerb("DI starting to receive data.");
        if (modeZ != null) {
            logDebug("DI ModeZ enabled for receiving file. ModeZLevel = " + getModeZLevel());
        }
        // The file state is reported before setAcceptData(true), so the listener hears it before
        // any data reaches onDataIn.
        notifyFileState(0);
        setAcceptData(true);
    }

    private void runConnection() {
    	byte[] buffer;
        int bytes;

        // The whole loop runs inside syncLock, which the signal calls in other methods also lock.
        synchronized (syncLock) {
            logDebug("DI starting connection...");

            // Progress totals include the starting offset.
            if (offset > 0) bytesDone = offset;

            while (true) {

                if (state == 8) break;
                
                switch(state) {

                    case 5:
                        // send direction
                        if (pendingData != null) {
                            // data sending
                            try {
                                logVerb("DI starting to send data. data is " + pendingData.length + " bytes");
                                logDebug("DI send data:\r\n" + ByteUtil.toDisplayString(pendingData));
                                if (modeZ != null) {
                                    logDebug("DI ModeZ enabled for sending data. ModeZLevel = " + getModeZLevel());
                                    // The compressed block is followed by the codec's finish
                                    // output, so the receiver gets a complete compressed stream in
                                    // two sends.
                                    byte[] zdata = modeZ.compress(pendingData, 0, pendingData.length);
                                    send(zdata, 0, zdata.length, 3);
                                    byte[] zend = modeZ.finish();
                                    send(zend, 0, zend.length, 3);
                                } else {
                                    send(pendingData, 0, pendingData.length, 3);
                                }
                                logDebug("DI finished sending data.");
                            } catch (Exception ex) {
                                errorCode = 204;
                                errorText = "Error on sending data: " + ConnectionException.causeText(ex);
                                onError(errorCode, errorText);
                            } finally {
                                pendingData = null;
                                // One block per connection: destroy sets state 8, and the loop
                                // then ends.
                                destroy();
                            }

                        } else if (inputStream != null) {
                            // file sending
                            try
                            {
                                errorCode = 0;
                                errorText = "";
                                // Uses the output buffer size, or 64 KiB when that size is 0.
                                buffer = new byte[((getOutBufferSize() == 0) ? 64 * 1024 : getOutBufferSize())];
                                notifyFileState(1);
                                logVerb("DI starting to send file.");
                                if (modeZ != null) {
                                    logDebug("DI ModeZ enabled for sending file. ModeZLevel = " + getModeZLevel());
                                }
                                while (inputStream != null) {
                                    bytes = inputStream.read(buffer, 0, buffer.length);
                                    // Stops at the end of the stream or when the connection is no
                                    // longer active.
                                    if (bytes <= 0 || !isActive()) {
                                    	break;
                                    }
                                    if (modeZ != null) {
                                        byte[] zdata = modeZ.compress(buffer, 0, bytes);
                                        send(zdata, 0, zdata.length, 3);
                                    } else {
                                        send(buffer, 0, bytes, 3);
                                    }
                                    // Counts bytes read from the file, not compressed bytes on the
                                    // wire.
                                    bytesDone += bytes;
                                    notifyDataReceived(1, bytesDone, emptyData);
                                }
                                // The finish block is sent even after an early break, which closes
                                // the compressed stream.
                                if (modeZ != null) {
                                    byte[] zend = modeZ.finish();
                                    send(zend, 0, zend.length, 3);
                                }
                            } catch (ConnectionException cex) {
                                // Because errorCode was reset at the start of this branch, this
                                // keeps only a code set earlier in this same pass.
                                if (errorCode == 0) {
                                    errorCode = cex.getCode();
                                    errorText = cex.getMessage();
                                }
                            } catch (IOException ioex) {
                                errorCode = 303;
                                errorText = "Could not read LocalFile: " + ConnectionException.causeText(ioex);
                            } catch (Exception ex) {
                                errorCode = 204;
                                errorText = "Could not read LocalFile: " + ConnectionException.causeText(ex);
                            } finally {
                                // Error reporting, closing, the result and destroy all run whether
                                // sending succeeded or not.
                                if (errorCode != 0) onError(errorCode, errorText);
                                logVerb("DI finished sending file." + ((errorCode == 0) ? "" : "Error: " + errorText));
                                try {
                                    if (inputStream != null) inputStream.close();
                                } catch (IOException ioex) {
                                    onError(305, "Failed to close sending file stream.");
                                }
                                inputStream = null;
                                notifyResult(1, errorCode, errorText);
                                destroy();
                            }
                        } else {
                        	doEvents();
                        }
                        break;

                    case 7:
                        // receive direction
                        while (state == 7) {
                            // wait while receiving
                        	doEvents();
                        }
                        break;

                    default:
                        // not ready to transfer yet
                    	doEvents();
                        break;
                }

                // Also exits when the listener is gone or reports that it is no longer running.
                if (state == 8 || listener == null || !listener.isRunning()) break;

            }

            // exit the loop
            if (state != 8) {
                errorCode = 211;
                errorText = "PI disconnected";
            }
            logVerb("DI exit.");
            destroy();
            thread = null;
            // Resets to idle and clears offset, so a later start needs setOffset again.
            state = 0;
            offset = 0;
        }
    }
}
