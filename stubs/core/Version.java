// Replacement of kwik's QUIC version under the name used here (hands on to tech.kwik:kwik).
package core;

public class Version extends net.luminis.quic.impl.Version {

    public Version(int id) {
        super(id);
    }
}
