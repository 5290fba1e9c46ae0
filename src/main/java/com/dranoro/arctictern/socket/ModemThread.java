package com.dranoro.arctictern.socket;

import android.os.Handler;
import android.os.Message;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * One worker: run() polls a FIFO command queue every 100 ms. Before writing each command's content
 * it connects, or reconnects, to that command's own host and port. Incoming text lines are passed
 * to the Handler.
 */
public class ModemThread extends IoHandlerAdapter implements Runnable {
    /**
     * Lock guarding the command list
     */
    private byte[] lock = new byte[0];
    /**
     * command list data
     */
    private ArrayList list = new ArrayList(512);
    // Whether the connector is connected
    Boolean connected = false;
    // Server host and port of the socket.
    String server = null;
    int port = 0;

    /**
     * This method is used to add a command to the list
     *
     * @param cmd command to be queued; null is ignored
     */
    public void addCommand(Command cmd) {
        synchronized (lock) {

            if (cmd != null)
                this.list.add(cmd);
        }

    }

    /**
     * This method is used retrieve the first object on the list
     *
     * @return the first command on the list, removed from it, or null if the list is empty
     */
    private Command getMessage() {
        // Never blocks. run() relies on the null return to skip a tick when nothing is queued.
        Command command = null;

        synchronized (lock) {
            if (!this.list.isEmpty()) {
                // returns the first command on the list
                command = (Command) this.list.get(0);
                // removes the first command on the list
                this.list.remove(0);
            }
        }
        return command;
    }

    /**
     * The connector is the connection-oriented session endpoint used by a<br/>
     * connection-oriented client to connect to a server. One can write to or<br/>
     * read from the connector (It uses an associated connection session for<br/>
     * that purpose).
     */
    private SocketConnector connector;
    /**
     * Session used for socket communication
     */
    private IoSession session;

    Handler handler = null;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Creates the SocketConnector and configures it with a UTF-8 text line
     * codec, using this object as its handler.
     */
    public void initSocket() {
        // Create TCP connector.
        connector = new NioSocketConnector();
        TextLineCodecFactory lineCodec = new TextLineCodecFactory(
                Charset.forName("UTF-8"));
        // Lines up to 1024 * 1024 * 2 = 2,097,152 characters each way. Longer lines exceed the
        // codec limit.
        lineCodec.setDecoderMaxLineLength(1024 * 1024 * 2);
        lineCodec.setEncoderMaxLineLength(1024 * 1024 * 2);
        connector.getFilterChain().addLast(
                "codec",
                new ProtocolCodecFilter(lineCodec));
        // Registering this object routes messageReceived and the other session events to the
        // methods below.
        connector.setHandler(this);
    }

    public void setServerHostPort(String server_host, int server_port) {
        this.server = server_host;
        this.port = server_port;
    }

    /**
     * Connects connector to server.
     */
    public void connect() {

        // With no host or a port of 0 or less, nothing is attempted and connected stays false. The
        // next command then takes the reconnect branch in run().
        if (server != null && port > 0) {
            ConnectFuture connectFuture = connector.connect(new InetSocketAddress(server, port));
            // Blocks the worker thread until the connect attempt finishes.
            connectFuture.awaitUninterruptibly();
            if (connectFuture.isConnected()) {
                session = connectFuture.getSession();
                // Flag the system as connected
                connected = true;
            }
        }

    }

    /**
     * Disconnects the connector from the server.
     */
    public void disconnect() {
        // dispose() leaves connector null, so initSocket() must run before the next connect().
        // run() keeps that init, set, connect order everywhere.
        if (connector != null) {
            if (session != null) {
                // true closes at once instead of waiting for queued writes to flush.
                session.close(true);
                session = null;
            }
            connector.getFilterChain().clear();
            connector.dispose();
            connector = null;
            connected = false;
        }

    }

    /**
     * When connection is created, this method is called.
     */
    public void sessionCreated(IoSession session) {
    }

    /**
     * When connection is opened, this method is called.
     */
    public void sessionOpened(IoSession session) throws Exception {
    }

    /**
     * When connection is closed, this method is called.
     */
    public void sessionClosed(IoSession session) throws Exception {
    }

    /**
     * When connection is on idle, this method is called.
     */
    public void sessionIdle(IoSession session, IdleStatus status) {
    }

    /**
     * When connection has error, this method is called.
     */
    public void exceptionCaught(IoSession session, Throwable cause) {
    }

    /**
     * When server message received, this method is called.
     */
    public void messageReceived(IoSession session, Object message)
            throws Exception {
        String theMessage = ((String) message);
        System.out.println("Received:" + theMessage);
        // Only non-empty lines other than "ID" (in any letter case) are forwarded. Everything is
        // dropped while no Handler is set.
        if (theMessage != null && theMessage.length() > 0&&!theMessage.equalsIgnoreCase("ID")&&handler!=null) {
            Message msg = new Message();
            msg.obj=theMessage;
            // Called on a MINA I/O thread. The Handler hands the line to its own Looper thread.
            handler.sendMessage(msg);
        }

    }

    /**
     * This method does the actual sending of the client Request via the Stream
     *
     * @param request Command to be send to the server
     */
    public void sendRequest(String request) {
        // No-op without a session. write() queues the line and returns without waiting for it to
        // be sent.
        if (session != null) {
            session.write(request);
            System.out.println("Send:" + request);
        }
    }

    int exit = 0;


    /**
     * The minimum time between consecutive processing steps is set to 100 milliseconds.
     */
    public void run() {
        // The first connection goes to the ProtocolConst defaults before any command arrives.
        initSocket();
        setServerHostPort(ProtocolConst.SERVER_HOST,ProtocolConst.SERVER_PORT);
        connect();
        while (true) {

            try {
                // An interrupt is only printed and the loop continues. A "quit" command is the
                // only way out of run().
                Thread.sleep(100);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }

            Command cmd = getMessage();

            if (cmd != null) {
                // if received exit system command. system exit
                if (cmd.getSystem_cmd() != null&&"quit".equalsIgnoreCase(cmd.getSystem_cmd())) {
                    disconnect();
                    return;
                }
                // Connect the socket if it is not connected yet
                if (connected == false || server == null || port <= 0) {
                    disconnect();
                    initSocket();
                    setServerHostPort(cmd.getServer_host(), cmd.getServer_port());
                    connect();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Same target (host compared ignoring case): the session is reused and rebuilt
                    // only if it is closing.
                    if (server.equalsIgnoreCase(cmd.getServer_host()) && port == cmd.getServer_port()) {
                        if (session.isClosing()) {
                            disconnect();
                            initSocket();
                            setServerHostPort(cmd.getServer_host(), cmd.getServer_port());
                            connect();
                        }
                    } else {
                        // Different target: the old connection is torn down first, so each command
                        // decides its own destination.
                        disconnect();
                        initSocket();
                        setServerHostPort(cmd.getServer_host(), cmd.getServer_port());
                        connect();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Send the content if connected.
                if (connected == true && server != null && port > 0 && cmd.getSocket_content() != null) {
                    sendRequest(cmd.getSocket_content());
                }
            }

        }
    }

}
