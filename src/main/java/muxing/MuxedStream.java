/*
 * Carries multiplexed frames over an encrypted transport. writeOutput packs the current stream id
 * and flag into a varint header, adds a varint length and the payload, then encrypts,
 * frame-encodes and writes the result. readFrames reverses this for one inbound frame and
 * overwrites muxKey and muxFlag with that frame's values, so the next write uses the id and state
 * of the last frame read. close and closeOutput first set the state, then send an empty payload
 * that carries it.
 */
package muxing;

import android.util.Pair;

import app.pelnotia.ResponseHandler;

import codec.VarintCodec;

import com.southernstorm.noise.protocol.ChaChaPolyCipherState;

import framing.FrameEncoder;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import streams.Stream;

import tls.ConnectionAdapter;

import transport.TransportStream;

public final class MuxedStream implements Stream {
    public static final int ZERO = 0;

    public final TransportStream connection;
    public final ChaChaPolyCipherState encryptor;
    public final ChaChaPolyCipherState decryptor;
    /**
     * Starts as id 0 on the initiator side; every successful readFrames replaces it.
     */
    public MuxId muxKey = new MuxId(ZERO, true);
    public StreamState muxFlag;


    public MuxedStream(TransportStream connection, ChaChaPolyCipherState encryptor, ChaChaPolyCipherState decryptor) {
        this.connection = connection;
        this.encryptor = encryptor;
        this.decryptor = decryptor;
        this.muxFlag = StreamState.OPEN;
    }

    @Override
    public CompletableFuture<Stream> writeOutput(byte[] bytes) {
        CompletableFuture<Stream> future = new CompletableFuture<>();

        try {
            MuxId id = this.muxKey;
            StreamState state = this.muxFlag;

            // Turns the current state and side into a wire flag whose code fills the header's low
            // three bits.
            MuxFlag muxFlag = MuxFlag.from(state, id.initiator);

            int header = id.id;
            // Id 5 with flag code 2 gives (5 << 3) | 2 = 42.
            header = (header << 3) | muxFlag.code;
            int length = bytes.length;
            // Sized to exactly the encoded parts, so array() below returns the whole frame with no
            // unused tail.
            int capacity = VarintCodec.encodedSize(header) + VarintCodec.encodedSize(length) + length;
            ByteBuffer buffer = ByteBuffer.allocate(capacity);

            VarintCodec.write(header, buffer);
            VarintCodec.write(length, buffer);
            buffer.put(bytes);

            byte[] plainFrame = buffer.array();

            // the output grows by 16 bytes when the encryptor has a key
            byte[] cipherFrame = new byte[(this.encryptor.hasKey ? 16 : 0) + plainFrame.length];
            // encryptWithAd returns the number of bytes written, and copyOf trims the output to
            // that length before framing.
            byte[] encodedFrame = FrameEncoder.encode(Arrays.copyOf(cipherFrame,
                    this.encryptor.encryptWithAd(null, plainFrame, 0, cipherFrame, 0, plainFrame.length)));
            Objects.toString(this.muxKey);

            MuxFlag.from(this.muxFlag, this.muxKey.initiator).name();

            // The future is returned before the write finishes and completes only through
            // ResponseHandler.
            this.connection.write(encodedFrame).whenComplete(new ResponseHandler(3, this, future));

        } catch (Throwable e) {
            // Any failure while building or encrypting goes to the future instead of being thrown
            // to the caller.
            future.completeExceptionally(e);
        }

        return future;
    }

    /**
     * Reads the backing array as a whole, ignoring position and limit, so data must be
     * array-backed and hold exactly one encrypted frame.
     */
    public List<ByteBuffer> readFrames(ByteBuffer data) throws Exception {
        byte[] encrypted = data.array();
        // decrypts in place; the returned count is the plaintext length
        ByteBuffer buffer = ByteBuffer.wrap(Arrays.copyOf(encrypted,
                this.decryptor.decryptWithAd(null, encrypted, 0, encrypted, encrypted.length)));
        int header = VarintCodec.read(buffer);

        int length = VarintCodec.read(buffer);
        // Rejects a negative length or one longer than the decrypted bytes that remain, before
        // allocating.
        if (length < 0 || length > buffer.remaining()) {
            throw new IllegalStateException("Invalid mplex frame length: " + length);
        }
        byte[] buff = new byte[length];
        buffer.get(buff);

        // The low three bits hold the flag code and the remaining bits hold the stream id.
        int code = header & 0b111;
        MuxFlag muxFlag = MuxFlag.CODES.get(code);
        if (muxFlag == null) {
            throw new IllegalStateException("No mplex flag with code: " + code);
        }
        muxFlag.toString();
        // Any flag except NewStream that has an odd code marks the id as initiator-side.
        boolean isInit = muxFlag != MuxFlag.NewStream && (muxFlag.code % 2) != 0;
        // A header of 42 yields id 5.
        MuxId muxId = new MuxId(header >> 3, isInit);

        StreamState muxState;

        // Depends on MuxFlag declaration order: ordinal 0 is OPEN, 1–2 DATA, 3–4 CLOSE and 5–6
        // RESET. Reordering the enum constants changes this mapping.
        switch (muxFlag.ordinal()) {
            case 0: {
                muxState = StreamState.OPEN;
                break;
            }
            case 1:
            case 2: {
                muxState = StreamState.DATA;
                break;
            }
            case 3:
            case 4: {
                muxState = StreamState.CLOSE;
                break;
            }
            case 5:
            case 6: {
                muxState = StreamState.RESET;
                break;
            }
            default:
                throw new IllegalStateException("Unknown mplex flag");
        }


        Pair<MuxId, StreamState> pair = Pair.create(muxId, muxState);

        // Every inbound frame replaces the stream's id and state, whatever the previous values
        // were.
        this.muxKey = pair.first;
        this.muxFlag = pair.second;

        switch (this.muxFlag) {
            case OPEN: {
                Objects.toString(this.muxKey);
                MuxFlag.from(this.muxFlag, this.muxKey.initiator).name();
                new String(buff);
                return Collections.emptyList();
            }
            case DATA: {
                Objects.toString(this.muxKey);
                MuxFlag.from(this.muxFlag, this.muxKey.initiator).name();
                ByteBuffer buf = ByteBuffer.wrap(buff);
                // Only DATA payloads are split into varint-delimited messages; OPEN, CLOSE and
                // RESET return an empty list and drop their payload.
                return VarintCodec.splitMessages(buf);
            }
            case CLOSE: {
                Objects.toString(this.muxKey);
                MuxFlag.from(this.muxFlag, this.muxKey.initiator).name();
                new String(buff);
                return Collections.emptyList();
            }
            case RESET: {
                Objects.toString(this.muxKey);
                MuxFlag.from(this.muxFlag, this.muxKey.initiator).name();
                new String(buff);
                return Collections.emptyList();
            }
            default: {
                throw new IllegalStateException("not handled mux flag");
            }
        }
    }

    @Override
    public int getStreamId() {
        return this.muxKey.id;
    }

    @Override
    public void close() {
        // The state is set before the empty write so the frame carries RESET; close returns
        // without waiting for the write.
        this.muxFlag = StreamState.RESET;
        writeOutput(new byte[0]);
    }

    @Override
    public void setAttribute(Object codec, String identifier) {
        this.connection.setAttribute(codec, identifier);
    }

    @Override
    public CompletableFuture<Stream> closeOutput() {
        // The state is set before the empty write so the frame carries CLOSE, and the returned
        // future completes with that write.
        this.muxFlag = StreamState.CLOSE;
        return writeOutput(new byte[0]);
    }

    @Override
    public ConnectionAdapter getConnection() {
        // Wraps the transport's connection in a new adapter on every call.
        return new ConnectionAdapter(this.connection.getConnection());
    }

    @Override
    public boolean isInitiator() {
        return this.muxKey.initiator;
    }

    @Override
    public Object getAttribute(String key) {
        return this.connection.getAttribute(key);
    }

    @Override
    public String toString() {
        return "MuxedStream{" +
                "muxId=" + muxKey +
                ", muxFlag=" + muxFlag.name() +
                '}';
    }

}
