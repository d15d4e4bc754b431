/*
 * Stands for a server-side connection that is not yet established, named by the destination id
 * that the client chose. Its first datagram must hold a valid Initial packet: it is checked and
 * decrypted with keys derived from that id, then a ConnectionState is built, stored, given the
 * datagram and registered under its own destination id. Later datagrams go straight to that state.
 * If the first datagram fails, the candidate is deregistered.
 */
package app.quic;

import core.ConnectionListener;
import core.Stream;
import core.StreamData;

import handshake.HandshakeConfig;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.net.ssl.X509TrustManager;

import keys.ConnectionSecrets;

import net.luminis.quic.common.EncryptionLevel;
import net.luminis.quic.impl.DecryptionException;
import net.luminis.quic.impl.InvalidPacketException;
import net.luminis.quic.impl.Role;
import net.luminis.quic.impl.Version;
import net.luminis.quic.impl.VersionHolder;
import net.luminis.quic.util.Bytes;

import packets.InitialPacket;

import params.ConnectionParameters;

import settings.ConnectionSettings;

public final class ServerConnectionCandidate implements ConnectionHandler {
    public final HandshakeConfig config;
    public final ConnectionOptions connectionRegistry;
    public final Consumer<ConnectionState> connectionHandler;
    /**
     * Null until startConnection stores the new state; receive uses it to tell the first datagram
     * from later ones.
     */
    public final AtomicReference<ConnectionState> currentConnection = new AtomicReference<>();
    public final X509TrustManager trustManager;
    public final boolean enableRetry;
    public final ConnectionSettings settings;
    public final Function<Stream, Consumer<StreamData>> streamFactory;
    public final DatagramSocket socket;
    public final InetSocketAddress remoteAddress;
    public final Version quicVersion;
    public final byte[] destinationId;
    public final int queueSize;
    public final int maxRetries;

    public ServerConnectionCandidate(X509TrustManager trustManager, DatagramSocket socket,
                                     HandshakeConfig config, boolean enableRetry, ConnectionSettings settings,
                                     ConnectionOptions connectionRegistry,
                                     ConnectionListener connectionHandler,
                                     Function streamFactory,
                                     Version quicVersion,
                                     InetSocketAddress remoteAddress, byte[] destinationId) {
        this.trustManager = trustManager;
        this.config = config;
        this.enableRetry = enableRetry;
        this.settings = settings;
        // The retry limit and queue size are fixed at 4 and 100 and are passed to every
        // ConnectionState this candidate creates.
        this.maxRetries = 4;
        this.connectionRegistry = connectionRegistry;
        this.connectionHandler = connectionHandler;
        this.streamFactory = streamFactory;
        this.socket = socket;
        this.queueSize = 100;
        this.quicVersion = quicVersion;
        this.remoteAddress = remoteAddress;
        this.destinationId = destinationId;
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isClosed() {
        // A candidate never reports itself closed, and close does nothing; it leaves the registry
        // only through deregister in receive.
        return false;
    }

    @Override
    public String toString() {
        return "ServerConnectionCandidate[" + Bytes.bytesToHex(destinationId) + "]";
    }

    public InitialPacket parseInitialPacket(ByteBuffer data) throws DecryptionException, InvalidPacketException {
        // Initial packets must arrive in datagrams of at least 1200 bytes.
        if (data.limit() < 1200) {
            // The check happens before anything is read, so a short datagram is rejected without
            // touching its bytes.
            throw new InvalidPacketException(
                    "Initial packets is carried in a datagram that is smaller than 1200 (" + data.limit() +
                            ")");
        }

        // The first byte is read only to check it; rewinding puts the position back to 0 so that
        // parse sees the whole packet.
        byte firstByte = data.get();
        ((Buffer) data).rewind();

        // The QUIC fixed bit must be set, or the packet is rejected.
        if ((firstByte & 0x40) != 0x40) {
            throw new InvalidPacketException();
        }
        // Bits 4 and 5 hold the long-header packet type. For 0xC3, 0xC3 & 0x30 = 0x00 gives 0, an
        // Initial in version 1. For 0xD3 the result is 0x10, giving 1, an Initial in version 2.
        int typeBits = (firstByte & 0x30) >> 4;
        if ((quicVersion.isV2()) ? (typeBits != 0x1) : (typeBits != 0x0)) {
            throw new InvalidPacketException();
        }

        InitialPacket initial = new InitialPacket(quicVersion);
        // The Initial keys come from the destination id in the server role, so they match what the
        // client used to protect this packet.
        ConnectionSecrets secrets =
                new ConnectionSecrets(new VersionHolder(quicVersion),
                        Role.Server);
        secrets.computeInitialKeys(destinationId);

        // The packet is decrypted and parsed with the Initial-level keys; a failure throws
        // DecryptionException or InvalidPacketException to the caller.
        initial.parse(data, secrets.getKeys(EncryptionLevel.Initial), 0, 0);

        return initial;
    }


    public void startConnection(InitialPacket first, Instant now, ByteBuffer datagram) {
        // The version is taken from the parsed packet, and its source id becomes the peer's id in
        // the new state.
        Version quicVersion = first.version;
        byte[] sourceId = first.sourceId;

        byte[] token = first.token;


        ConnectionState state = new ConnectionState(quicVersion, trustManager,
                socket, remoteAddress, token,
                sourceId, maxRetries,
                config, enableRetry, settings, queueSize, connectionRegistry, connectionHandler, streamFactory);


        // The state is stored before any processing, so any receive that reads it from here on
        // forwards the datagram instead of parsing an Initial again.
        currentConnection.set(state);

        quicVersion.toString();
        Bytes.bytesToHex(sourceId);
        remoteAddress.getAddress().getHostAddress();

        ConnectionParameters parameters = state.parameters;
        Bytes.bytesToHex(parameters.destinationId);
        // The whole datagram is processed together with the Initial packet that was already
        // parsed, so that packet is not decoded twice.
        state.process(now, datagram, first);
        // Registration uses the new connection's own destination id, not the one the client chose
        // for this candidate.
        connectionRegistry.register(state, parameters.destinationId);
    }

    @Override
    public void receive(Instant receiveTime, ByteBuffer datagram) {
        ConnectionState state = this.currentConnection.get();
        // Once a state exists, every datagram goes straight to it, with no Initial packet passed.
        if (state != null) {
            state.process(receiveTime, datagram, null);
            return;
        }

        try {
            InitialPacket first = this.parseInitialPacket(datagram);
            datagram.position();
            datagram.remaining();
            ((Buffer) datagram).rewind();

            startConnection(first, receiveTime, datagram);
        } catch (Exception throwable) {
            connectionRegistry.deregister(this, destinationId);
        }
    }


}
