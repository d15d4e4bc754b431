// Stand-in for the QUIC server connection engine: keeps what it is given, counts what it receives.
package app.quic;

import core.BaseConnection;
import core.Stream;
import core.StreamData;

import frames.Sizable;

import handshake.HandshakeConfig;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.net.ssl.X509TrustManager;

import net.luminis.quic.common.EncryptionLevel;
import net.luminis.quic.impl.Version;

import packets.InitialPacket;

import params.ConnectionParameters;

import sending.Sender;

import settings.ConnectionSettings;

public class ConnectionState extends BaseConnection implements ConnectionHandler {
    public final Version version;
    public final InetSocketAddress remoteAddress;
    public final byte[] token;
    public final byte[] sourceId;
    public final ConnectionParameters parameters;
    public final Consumer<ConnectionState> closeCallback;
    public final AtomicReference<String> protocol = new AtomicReference<>();
    public final Map<EncryptionLevel, List<Sizable>> queued = new EnumMap<>(EncryptionLevel.class);
    public long bytesReceived;
    public int resumed;
    public boolean closed;
    public Integer errorCode;
    public String errorReason;

    private final Sender sender = new Sender() {
        @Override
        public void send(Sizable frame, EncryptionLevel level, Consumer lost) {
            queued.computeIfAbsent(level, l -> new ArrayList<>()).add(frame);
        }

        @Override
        public void resume() {
            resumed++;
        }
    };

    public ConnectionState(Version version, X509TrustManager trustManager, DatagramSocket socket,
                           InetSocketAddress remoteAddress, byte[] token, byte[] sourceId, int maxRetries,
                           HandshakeConfig config, boolean enableRetry, ConnectionSettings settings,
                           int queueSize, ConnectionOptions options, Consumer<ConnectionState> listener,
                           Function<Stream, Consumer<StreamData>> streamFactory) {
        this.version = version;
        this.remoteAddress = remoteAddress;
        this.token = token;
        this.sourceId = sourceId;
        byte[] id = new byte[8];
        new SecureRandom().nextBytes(id);
        this.parameters = new ConnectionParameters(id);
        this.closeCallback = c -> options.deregister(c, c.parameters.destinationId);
    }

    public Sender sender() {
        return sender;
    }

    /**
     * Only adds the datagram's remaining bytes to bytesReceived, and the buffer position stays
     * put; no packet is decrypted or answered, as a real QUIC connection would do.
     */
    public void process(Instant time, ByteBuffer datagram, InitialPacket first) {
        bytesReceived += datagram.remaining();
    }

    @Override
    public void closeWithError(EncryptionLevel level, int code, String reason, boolean quiet) {
        errorCode = code;
        errorReason = reason;
        close();
    }

    @Override
    public void receive(Instant time, ByteBuffer datagram) {
        process(time, datagram, null);
    }

    @Override
    public void close() {
        closed = true;
        closeCallback.accept(this);
    }

    @Override
    public boolean isClosed() {
        return closed;
    }
}
