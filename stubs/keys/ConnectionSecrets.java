// Replacement of the QUIC engine's connection secrets (hands on to tech.kwik:kwik).
package keys;

import lombok.SneakyThrows;

import net.luminis.quic.common.EncryptionLevel;
import net.luminis.quic.crypto.Aead;
import net.luminis.quic.impl.Role;
import net.luminis.quic.impl.VersionHolder;
import net.luminis.quic.log.NullLogger;

public class ConnectionSecrets extends net.luminis.quic.crypto.ConnectionSecrets {

    /**
     * No key log file, no log.
     */
    public ConnectionSecrets(VersionHolder holder, Role role) {
        super(holder, role, null, new NullLogger());
    }

    /**
     * The peer's keys at the level: a server gets the client's.
     */
    @SneakyThrows
    public Aead getKeys(EncryptionLevel level) {
        return getPeerAead(level);
    }
}
