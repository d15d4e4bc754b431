// Stand-in for the QUIC engine's frame listener.
package core;

import frames.Frame;

import java.time.Instant;

public interface FrameListener {
    void onFrame(Frame frame, int count, Instant time);
}
