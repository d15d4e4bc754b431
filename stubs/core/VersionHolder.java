// Replacement of kwik's version holder under the name used here (hands on to tech.kwik:kwik).
package core;

public class VersionHolder extends net.luminis.quic.impl.VersionHolder {

    public VersionHolder(Version version) {
        super(version);
    }
}
