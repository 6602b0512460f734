/*
 * Wraps one socket connection opened asynchronously. open starts a thread whose run connects to
 * url and builds an OutputWriter and a PacketReader around the connection's streams, while other
 * threads send through the writer or call disconnect. Two flag bits coordinate them: run sets bit
 * 1 when it ends, whether or not connecting succeeded. disconnect sets bit 2 and then bit 1, so a
 * disconnect made while connecting is honoured by run closing the streams afterwards.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

// Socket connection over javax.microedition.io; run() opens the connection on its own thread and wraps its streams in a writer and a reader.
public final class SocketClient
    implements Runnable
{
    public String url;
    public Thread thread;
    private byte flags;
    private OutputWriter writer;
    private PacketReader reader;
    private SocketConnection connection;

    /**
     * Flag access is synchronized because the connecting thread and callers read and change the
     * flags concurrently.
     */
    public final synchronized boolean hasFlag(byte mask)
    {
        return (flags & mask) != 0;
    }

    public final synchronized void setFlag(boolean flag, byte mask)
    {
        flags = (byte) Utils.setBits(flag, mask, flags);
    }

    private SocketClient(String url)
    {
        writer = null;
        reader = null;
        connection = null;
        this.url = "";
        this.url = url;
    }

    public final boolean isConnected()
    {
        return writer != null && writer.isRunning() && reader != null && reader.isRunning();
    }

    public static SocketClient open(String url)
    {
        SocketClient client = new SocketClient(url);
        client.thread = new Thread(client);
        client.thread.start();
        return client;
    }

    public final void disconnect()
    {
        try
        {
            setFlag(true, (byte)2);
            closeStreams();
        }
        catch (Exception e) { }
        setFlag(true, (byte)1);
    }

    public final void run()
    {
        try
        {
            String s = url;
            SocketClient socketclient = this;
            String url = s;
            socketclient.url = url;
            socketclient.connection = (SocketConnection)Connector.open(url);
            socketclient.writer = new OutputWriter(((OutputConnection)socketclient.connection).openDataOutputStream(), socketclient);
            socketclient.reader = new PacketReader(((InputConnection)socketclient.connection).openDataInputStream(), socketclient);
        }
        catch (Exception e) { closeStreams(); }
        setFlag(true, (byte)1);
        if (hasFlag((byte)2))
            try
            {
                closeStreams();
            }
            catch (Exception e) { }
    }

    /**
     * Returns false only when there is no writer; a packet that comes back null counts as sent
     * without queuing anything.
     */
    public final boolean send(DataBuffer databuffer)
    {
        if (writer == null)
            return false;
        byte packet[] = databuffer.toPacket();
        if (packet == null)
            return true;
        writer.enqueue(packet);
        return true;
    }

    /**
     * Stops the writer, then the reader, then closes the socket, nulling each field so a second
     * call does nothing; a close error is ignored.
     */
    public final void closeStreams()
    {
        if (writer != null)
        {
            writer.stop();
            writer = null;
        }
        if (reader != null)
        {
            reader.stop();
            reader = null;
        }
        if (connection != null)
        {
            try
            {
                ((Connection)connection).close();
            }
            catch (IOException e) { }
            connection = null;
        }
    }
}
