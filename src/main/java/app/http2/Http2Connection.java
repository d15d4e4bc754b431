/*
 * Keeps the streams of one connection in a map keyed by stream ID and routes each incoming data
 * frame to its stream, creating a stream on a frame that arrives for an unknown ID. An incoming ID
 * is accepted only while it is below one of two ID limits. Each limit grows by 4 when a stream of
 * its kind ends, and a settings frame is then scheduled, at most once until the frame is built.
 * Outgoing streams are opened by newStream, which needs a permit from sendPermits. addSendCredits
 * releases those permits as the peer's window grows.
 */
package app.http2;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Function;

import r4.Chunk;
import r4.CleanupAction;
import r4.Codec;
import r4.Context;
import r4.ErrorCode;
import r4.ProtocolException;
import r4.ReadyAction;
import r4.Scheduler;
import r4.Stream;
import r4.StreamInitializer;

import w3.InvalidArgument;

import w4.DataFrame;
import w4.Sizable;
import w4.SettingsFrame;

import z4.FrameTransport;
import z4.Transport;

public final class Http2Connection {


    public final Context context;
    public final Codec codec;
    public final Transport transport;
    public final ConnectionState sharedState;
    /**
     * Compared only with 1. It picks the low-bit offsets used for new stream IDs and for the
     * starting limits.
     */
    public final int clientParity;
    /**
     * Exclusive upper bound for incoming IDs with bit 1 set (streamId % 4 > 1). It rises by 4 each
     * time such a stream ends.
     */
    public final AtomicInteger localStreamLimit;

    /**
     * Exclusive upper bound for incoming IDs with bit 1 clear. It rises by 4 each time such a
     * stream ends.
     */
    public final AtomicInteger remoteStreamLimit;
    /**
     * Starts at zero. newStream takes one permit per stream, and addSendCredits releases permits.
     */
    public final Semaphore sendPermits;
    public final Semaphore recvPermits;
    /**
     * Used only for streams the peer opens. It builds the consumer that receives that stream's
     * chunks.
     */
    public final Function<Stream, Consumer<Chunk>> streamFactory;

    public final ConcurrentHashMap<Integer, Http2Stream> streams = new ConcurrentHashMap<>();
    /**
     * Count of locally opened streams. Shifting it left by 2 makes local IDs step by 4.
     */
    public final AtomicInteger nextStreamIndex = new AtomicInteger(0);

    public Http2Connection(
            Context context,
            Codec codec,
            FrameTransport transport,
            ConnectionState state,
            int clientParity,
            int receiveStreams,
            int sendStreams,
            Function<Stream, Consumer<Chunk>> streamFactory) {
        this.context = context;
        this.codec = codec;
        this.transport = transport;
        this.sharedState = state;
        this.clientParity = clientParity;

        // With receiveStreams = 10 the limit is 40 when clientParity is 1 and 42 otherwise.
        this.localStreamLimit = new AtomicInteger(receiveStreams * 4 + (clientParity == 1 ? 0 : 2));

        // With sendStreams = 10 the limit is 41 when clientParity is 1 and 43 otherwise.
        this.remoteStreamLimit = new AtomicInteger(sendStreams * 4 + (clientParity == 1 ? 1 : 3));

        // With no permits at the start, newStream times out until addSendCredits has released
        // some.
        this.sendPermits = new Semaphore(0);
        this.recvPermits = new Semaphore(0);
        this.streamFactory = streamFactory;
    }

    public void closeAllStreams() {
        // Applies CleanupAction(8) to every stream in the map. The entries stay in the map.
        streams.values().forEach(new CleanupAction(8));
    }


    public SettingsFrame buildRemoteUpdate(int receiveLimit) {
        // The limit must be at least 9 (Long.BYTES + 1), or InvalidArgument is thrown.
        // sendWindowUpdate passes Integer.MAX_VALUE.
        if (receiveLimit < (Long.BYTES + 1)) throw new InvalidArgument();
        // Clearing the flag lets the next finished stream of this kind schedule another settings
        // task.
        connWindowPending.set(false);
        // Dividing by 4 turns the ID limit back into a stream count, e.g. 41 / 4 = 10.
        var maxReceiveStreams = remoteStreamLimit.get() / 4;
        return new SettingsFrame(maxReceiveStreams, true);
    }

    public SettingsFrame buildLocalUpdate(int sendLimit) {
        if (sendLimit < (Long.BYTES + 1)) throw new InvalidArgument();
        // Clearing the flag lets the next finished stream of this kind schedule another settings
        // task.
        streamWindowPending.set(false);
        // Dividing by 4 turns the ID limit back into a stream count, e.g. 42 / 4 = 10.
        var maxSendStreams = localStreamLimit.get() / 4;
        return new SettingsFrame(maxSendStreams, false);
    }

    /**
     * Each flag is set when a settings task is scheduled and cleared when its frame is built.
     * Streams that end in between share one frame.
     */
    public final AtomicBoolean streamWindowPending = new AtomicBoolean(false);
    public final AtomicBoolean connWindowPending = new AtomicBoolean(false);

    public CompletableFuture<Stream> newStream(StreamInitializer initializer, TimeUnit unit) {

        CompletableFuture<Stream> promise = new CompletableFuture<>();

        try {
            // Waits up to 5 units of the given unit for a single permit.
            if (sendPermits.tryAcquire(5, unit)) {

                // Increment the next stream index
                var index = nextStreamIndex.getAndIncrement();


                // The ID is index * 4 plus 0 when clientParity is 1, otherwise plus 1. This gives
                // 0, 4, 8 or 1, 5, 9, so bit 1 is never set on local IDs.
                var stream =
                        new Http2Stream(
                                context,
                                codec,
                                (index << 2) + (clientParity == 1 ? 0 : 1),
                                transport,
                                sharedState,
                                initializer
                        );

                // Map stream by stream ID and return
                streams.put(stream.streamId, stream);

                promise.complete(stream);


            } else {
                // No permit within the wait, so the future fails with TimeoutException.
                promise.completeExceptionally(new TimeoutException());
            }


        } catch (InterruptedException ex) {
            promise.completeExceptionally(ex);
        }

        // Every path completes the future before it is returned, so it is already done when the
        // caller gets it.
        return promise;
    }


    public void updateWindowCount(int streamId) {


        // Bit 1 of the ID decides the limit to raise: 6 % 4 = 2 raises localStreamLimit, and 5 % 4
        // = 1 raises remoteStreamLimit.
        var isClientStream = (streamId % 4) > 1;


        if (isClientStream) {


            localStreamLimit.getAndAdd(4);

            // getAndSet returns the previous value, so only the caller that flips false to true
            // schedules the task.
            if (!streamWindowPending.getAndSet(true)) {

                ((FrameTransport) transport).
                        schedule(
                                new SettingsTask(this, 0),
                                9,
                                Scheduler.App,
                                new ResultCallback(this, 0)
                        );
            }
        }

        else {

            remoteStreamLimit.getAndAdd(4);

            // getAndSet returns the previous value, so only the caller that flips false to true
            // schedules the task.
            if (!connWindowPending.getAndSet(true)) {

                ((FrameTransport) transport).
                        schedule(
                                new SettingsTask(this, 1),
                                9,
                                Scheduler.App,
                                new ResultCallback(this, 1)
                        );
            }
        }
    }


    public void dispatchFrame(DataFrame frame) throws ProtocolException {

        var streamId = frame.streamId;
        var stream = streams.get(streamId);
        var sendFrame = false;
        var hasEndStream = frame.endStream;


        if (stream != null) {
            stream.receiveFrame(frame);
            // For a known stream, a limit is raised only when this frame ends the stream and the
            // ID's parity matches clientParity (odd when it is 1).
            sendFrame = hasEndStream && (streamId % 2 == (clientParity == 1 ? 1 : 0));
        } else if (streamId % 2 == (clientParity == 1 ? 1 : 0)) {

            // Reached for an unknown ID of matching parity. An unknown ID of the other parity
            // falls through both branches and the frame is dropped.
            var isServerStream = streamId % 4 > 1;


            // With clientParity 1 and localStreamLimit 40, ID 39 (39 % 4 = 3) is accepted and ID
            // 43 throws STREAM_LIMIT_ERROR.
            if (isServerStream && streamId < localStreamLimit.get() ||


                    !isServerStream && streamId < remoteStreamLimit.get()) {

                // streamFactory supplies the consumer for this peer-opened stream before the first
                // frame is delivered to it.
                stream = new Http2Stream(context, codec, streamId, transport, sharedState, streamFactory);
                streams.put(streamId, stream);
                stream.receiveFrame(frame);
                sendFrame = hasEndStream;
            } else {
                throw new ProtocolException(ErrorCode.STREAM_LIMIT_ERROR);
            }

        }
        // The limit is raised only after the frame has been handed to its stream.
        if (sendFrame) updateWindowCount(streamId);

    }


    public void sendWindowUpdate(Sizable frame) {


        // The frame's remote flag picks the builder, and building clears that kind's pending flag.
        if (((SettingsFrame) frame).remote) {
            ((FrameTransport) transport).
                    send(
                            buildRemoteUpdate(Integer.MAX_VALUE),
                            Scheduler.App,
                            new ReadyAction(5, this)
                    );
        } else {
            ((FrameTransport) transport).
                    send(
                            buildLocalUpdate(Integer.MAX_VALUE),
                            Scheduler.App,
                            new ResultCallback(this, 2)
                    );
        }
    }


    /**
     * Highest send window seen so far. Only growth beyond it releases permits.
     */
    public final AtomicLong sendCredits = new AtomicLong(0);

    public final AtomicLong recvCredits = new AtomicLong(0);


    public void addSendCredits(long updatedWindow) {

        // An equal value releases zero permits. A smaller value falls to the else branch and
        // changes nothing. Example: sendCredits 100 and updatedWindow 250 release 150 permits.
        if (updatedWindow >= sendCredits.get()) {

            // Only the increase over the last limit is released.
            var increase = updatedWindow - sendCredits.getAndSet(updatedWindow);

            // Clamped because Semaphore.release takes an int: an increase of 3_000_000_000 releases
            // 2_147_483_647 permits.
            var countLimit = increase > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) increase;

            sendPermits.release(countLimit);

        } else {

            Objects.toString(sendCredits);

        }


    }


    public void addRecvCredits(long updatedWindow) {

        // Same rule as addSendCredits, applied to recvCredits and recvPermits.
        if (updatedWindow >= recvCredits.get()) {
            var increase = updatedWindow - recvCredits.getAndSet(updatedWindow);
            var countLimit = increase > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) increase;
            recvPermits.release(countLimit);
        } else {

            Objects.toString(recvCredits);
        }
    }
}
