/*
 * Carries a stream limit and a remote flag; Http2Test sees 11 with remote set after a peer stream
 * ends.
 */
package w4;

public final class SettingsFrame implements Sizable {
    public final int maxStreams;
    public final boolean remote;

    public SettingsFrame(int maxStreams, boolean remote) {
        this.maxStreams = maxStreams;
        this.remote = remote;
    }
}
