// Stand-in for Forge's NetworkEvent: the context a packet handler gets. The stand-in game runs its client
// on the thread that receives, so enqueued work runs at once.
package net.minecraftforge.network;

public class NetworkEvent {
    public static class Context {
        private boolean packetHandled;

        /**
         * Forge instead schedules the work on the main thread.
         */
        public void enqueueWork(Runnable work) {
            work.run();
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }
    }
}
