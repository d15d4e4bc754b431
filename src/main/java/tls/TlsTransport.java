/*
 * Holds the mode in an AtomicReference so it can be swapped across threads. The log level is
 * static and therefore shared by every instance.
 */
package tls;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The TLS transport's settings: log level and which protocol lists it offers.
 */
public final class TlsTransport {
    public static int logLevel;
    public final AtomicReference<Mode> mode;

    public TlsTransport(Mode mode) {
        this.mode = new AtomicReference<>(mode);
    }

    public enum Mode {
        PRIMARY, SECONDARY, BOTH
    }
}
