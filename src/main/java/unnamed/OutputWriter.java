/*
 * Sends queued byte packets on its own thread, which the constructor starts. enqueue appends a
 * packet and wakes the thread. run takes packets from the front in order, writes and flushes each
 * one, and waits while the queue is empty. stop clears running and wakes the thread so it leaves
 * the loop. A write error calls owner.closeStreams and ends the loop, and the stream is closed
 * however the loop ends.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class OutputWriter implements Runnable
{
    private SocketClient owner = null;
    private DataOutputStream out = null;
    private Vector queue = new Vector();
    private boolean running = true;

    public OutputWriter(DataOutputStream outputStream, SocketClient socketClient) {
        this.out = outputStream;
        this.owner = socketClient;
        new Thread(this).start();
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final void stop() {
        this.running = false;
        synchronized (this) {
            notifyAll();
        }
    }

    public final void enqueue(byte[] data) {
        this.queue.addElement(data);
        synchronized (this) {
            notifyAll();
        }
    }

    public final void run() {
        while (this.running) {
            byte[] packet;
            // Vector methods lock one call at a time, so this check and the removal run outside
            // this object's monitor.
            if (this.queue.size() > 0) {
                packet = (byte[]) this.queue.elementAt(0);
                this.queue.removeElementAt(0);
            } else {
                synchronized (this) {
                    // running and the queue are checked again inside the lock. This way a stop, or
                    // a packet that arrived after the check above, is seen before the thread
                    // waits.
                    if (this.running) {
                        if (this.queue.size() == 0) {
                            try {
                                this.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    } else {
                        break;
                    }
                }
                // After waking, the loop starts over and checks the queue again.
                continue;
            }
            try {
                this.out.write(packet);
                this.out.flush();
            } catch (Exception e) {
                this.owner.closeStreams();
                // 写入失败后结束发送线程
                break;
            }
        }
        try {
            this.out.close();
        } catch (IOException e) {
        }
    }
}
