/*
 * Stand-in for the back office's tracking server: a UDP server on loopback that decodes each position frame a
 * terminal sends (its terminal id and its fixes: times in seconds since 2000-01-01 UTC, positions in 1/65536 arc
 * minutes, each absolute or relative to the fix before), keeps the fixes, and acknowledges the frame's first and last
 * time. Part of the back-office stand-in (see BackOffice).
 */
package com.quamevel.backoffice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TrackingServer {
    private static final long EPOCH_2000 = 946684800L;

    /** A position as the terminal reported it. */
    public static class Fix {
        public final int terminal;
        public final long time;
        public final double latitude;
        public final double longitude;

        Fix(int terminal, long secondsSince2000, int latitude, int longitude) {
            this.terminal = terminal;
            this.time = (secondsSince2000 + EPOCH_2000) * 1000;
            this.latitude = latitude / 3932160.0;
            this.longitude = longitude / 3932160.0;
        }
    }

    private final DatagramSocket _socket;
    private final List<Fix> _fixes = new ArrayList<>();

    public TrackingServer() throws IOException {
        _socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::receive, "tracking stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return _socket.getLocalPort();
    }

    /** Every fix received, in order. */
    public synchronized List<Fix> fixes() {
        return new ArrayList<>(_fixes);
    }

    private void receive() {
        byte[] buffer = new byte[1500];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                _socket.receive(packet);
                List<Fix> fixes = decode(ByteBuffer.wrap(packet.getData(), 0, packet.getLength()));
                if (fixes.isEmpty()) {
                    continue;
                }
                synchronized (this) {
                    _fixes.addAll(fixes);
                }
                ByteBuffer ack = ByteBuffer.allocate(14);
                ack.put((byte) 0x12).putInt(fixes.get(0).terminal).put((byte) 0x14)
                        .putInt((int) (fixes.get(0).time / 1000 - EPOCH_2000))
                        .putInt((int) (fixes.get(fixes.size() - 1).time / 1000 - EPOCH_2000));
                _socket.send(new DatagramPacket(ack.array(), ack.position(), packet.getSocketAddress()));
            }
        } catch (IOException e) {
            // The socket failed: no more frames.
        }
    }

    /** The fixes of one frame. */
    public static List<Fix> decode(ByteBuffer frame) {
        List<Fix> fixes = new ArrayList<>();
        int terminal = 0;
        while (frame.hasRemaining()) {
            int field = frame.get() & 0x0F;
            if (field == 0x1) {
                terminal = frame.getShort() & 0xFFFF;
            } else if (field == 0x2) {
                terminal = frame.getInt();
            } else if (field == 0x3) {
                int count = frame.getShort() & 0xFFFF;
                int divisor = frame.get() & 0xFF;
                long time = 0;
                int longitude = 0, latitude = 0;
                for (int i = 0; i < count; i++) {
                    int flags = frame.get() & 0xFF;
                    time = (flags & 0x01) != 0 ? frame.getInt() & 0xFFFFFFFFL : time + divisor;
                    longitude = angle(frame, (flags >> 4) & 0x3, longitude);
                    latitude = angle(frame, (flags >> 6) & 0x3, latitude);
                    fixes.add(new Fix(terminal, time, latitude, longitude));
                }
            }
        }
        return fixes;
    }

    private static int angle(ByteBuffer frame, int level, int previous) {
        switch (level) {
            case 1:
                return previous + frame.get();
            case 2:
                return previous + frame.getShort();
            case 3:
                return frame.getInt();
            default:
                return previous;
        }
    }
}
