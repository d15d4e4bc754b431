// Stand-in for the QUIC engine's connection base class.
package core;

public abstract class BaseConnection {

    public abstract void closeWithError(EncryptionLevel level, int code, String reason, boolean quiet);
}
