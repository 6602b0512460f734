/*
 * Runs a background thread, started by the constructor, that reads length-prefixed frames from the
 * socket stream. Each frame is a 16-bit total length, a 16-bit command and then the payload, and
 * each is handed to Network.enqueue as a DataBuffer. The loop continues until stop clears active
 * or a read throws. An error while still active closes the owner's streams and may reinitialise
 * client strings, and the input stream is closed when the loop ends.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PacketReader implements Runnable {
   private DataInputStream inputStream;
   private SocketClient owner = null;
   private boolean active = true;
   private short currentCommand = 0;
   private int payloadSize = 0;
   private final short[] commandsWithExtraFlag = new short[0];
   private int readBytes = 0;

   public PacketReader(DataInputStream inputStream, SocketClient owner) {
      this.inputStream = inputStream;
      this.owner = owner;
      (new Thread(this)).start();
   }

   public final boolean isRunning() {
      return this.active;
   }

   public final void stop() {
      this.active = false;
   }

   public final void run() {
      try {
         while(active && (payloadSize = inputStream.readUnsignedShort()) != -1) {
            // The total length includes the 4 header bytes, so a frame of 20 leaves 16 payload
            // bytes, or 15 when the extra flag byte is present.
            payloadSize &= 65535;
            currentCommand = inputStream.readShort();
            byte[] payload = null;

            // check if command requires extra flag byte
            for(int i = 0; i < commandsWithExtraFlag.length; ++i) {
               if(currentCommand == commandsWithExtraFlag[i]) {
                  inputStream.readByte();
                  payload = new byte[payloadSize - 5];
                  break;
               }
            }

            if(payload == null) {
               payload = new byte[payloadSize - 4];
            }

            // read payload
            readBytes = inputStream.read(payload);

            // if not fully read, read remaining bytes one by one
            if(readBytes != payload.length) {
               // read may return fewer bytes than requested; readByte fills the rest and throws at
               // the end of the stream.
               while (readBytes < payload.length) {
                  payload[readBytes++] = inputStream.readByte();
               }
            }

            DataBuffer packet = new DataBuffer(currentCommand, payload);
            Network.enqueue(packet);
         }
      } catch (Exception e) {
         // After stop() has been called, a failure skips closing the owner and resetting strings.
         if(active) {
            owner.closeStreams();
            if (!this.owner.hasFlag((byte)4)) {
               UiScreen.initClientStrings();
            }
         }
      }

      try {
         inputStream.close();
      } catch (IOException ignored) {
      }

      active = false;
   }
}
