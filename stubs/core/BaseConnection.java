// Stand-in for the QUIC engine's connection base class.
package core;

import net.luminis.quic.common.EncryptionLevel;

public abstract class BaseConnection {

    public abstract void closeWithError(EncryptionLevel level, int code, String reason, boolean quiet);
}
