/*
 * Carries one stream's data in both directions over a frame transport. write and close queue
 * outgoing buffers, and scheduleFlush asks the transport to call pollFrame. pollFrame sizes each
 * data frame from this stream's window and the connection-wide credit held in the shared
 * ConnectionState. It copies queued buffers into the frame, completes their futures, and marks end
 * of stream when it reaches the empty close marker. receiveFrame keeps out-of-order incoming
 * frames in a sorted set, hands data that starts at or before the consumed offset to the sink, and
 * sends a window update once enough has been consumed.
 */
package app.http2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Function;

import net.luminis.quic.generic.VariableLengthInteger;

import r4.Chunk;
import r4.CleanupAction;
import r4.Codec;
import r4.Context;
import r4.Scheduler;
import r4.Stream;

import w3.InvalidArgument;

import w4.DataFrame;
import w4.PingFrame;
import w4.Sizable;
import w4.WindowUpdateFrame;
import w4.RstStreamFrame;

import work.ReadyKind;

import y4.WindowOp;

import z4.FrameTransport;
import z4.Transport;

public final class Http2Stream implements Stream, StreamChannel {

    public static final int NO_FLAGS = 0x0;
    /**
     * With an initial window of 65535 the threshold is 6553, because the cast truncates.
     */
    private static final float CONSUME_THRESHOLD_PERCENTAGE = 0.10f;


    /**
     * Pairs a queued buffer with the future that pollFrame completes once the whole buffer has
     * been copied into a frame.
     */
    public static final class PendingWrite {
        public final ByteBuffer buffer;
        public final CompletableFuture<Stream> future;

        public PendingWrite(ByteBuffer buffer, CompletableFuture buffer1Future) {
            this.buffer = buffer;
            this.future = buffer1Future;
        }

        /**
         * Throws NullPointerException, so instances come only from the two-argument constructor.
         */
        public PendingWrite() {
            throw null;
        }
    }


    public final ConcurrentHashMap<String, Object> attributes = new ConcurrentHashMap<>();


    public final int streamId;
    /**
     * Set by receiveFrame once pending frames drain. Once it is true, sendRstStream sends nothing.
     */
    public final AtomicBoolean ended = new AtomicBoolean(false);
    public final ConnectionState state;
    public final Transport transport;
    public final Context context;
    /**
     * Received frames not yet fully consumed, walked in the set's order by receiveFrame.
     */
    public final TreeSet<DataFrame> pendingFrames = new TreeSet<>();
    public final Consumer<Chunk> sink;

    /**
     * Bytes queued by write that have not yet been copied into a frame. pollFrame subtracts what
     * it copies.
     */
    public final AtomicInteger pendingBytes;
    /**
     * Compared by identity in pollFrame, so only the marker queued by close ends the stream.
     * Writing an empty array wraps a different buffer.
     */
    public final ByteBuffer emptyData = ByteBuffer.allocate(0);
    /**
     * Used only by scheduleFlush, so each schedule and its flush run as a pair.
     */
    public final ReentrantLock lock = new ReentrantLock();
    public final ConcurrentLinkedDeque<PendingWrite> writeQueue = new ConcurrentLinkedDeque<>();
    /**
     * Offset of the next outgoing byte. Each data frame carries the value it had before that
     * frame.
     */
    public final AtomicLong sentBytes = new AtomicLong(0);
    public final AtomicBoolean outputClosed = new AtomicBoolean(false);
    /**
     * Set by abort. After that, write fails, pollFrame returns null and sendFrame does nothing.
     */
    public final AtomicBoolean reset = new AtomicBoolean(false);
    /**
     * The sentBytes value at which a blocked-send control frame was last scheduled; -1 before the
     * first, so a stream blocked at offset 0 reports too.
     */
    public long lastSentWindow = -1;
    /**
     * End offset of the data already handed to the sink.
     */
    public long consumedOffset = 0;

    public final long windowThreshold;
    /**
     * Receive window end, including bytes released by consumption. It starts at the initial
     * window.
     */
    public long windowUsed;
    /**
     * Window end last advertised to the peer. Frames ending past it are dropped.
     */
    public long lastUpdate;


    public final AtomicLong unsentTotal = new AtomicLong();


    public Http2Stream(Context context, Codec codec, int streamId, Transport transport, ConnectionState connState, Function<Stream, Consumer<Chunk>> initializer) {

        this.context = context;
        this.streamId = streamId;
        this.transport = transport;
        this.state = connState;
        this.pendingBytes = new AtomicInteger();


        connState.streams.put(streamId, this);
        var streamWindows = connState.streamWindows;

        // An ID already present keeps its existing window and sent count.
        if (!streamWindows.containsKey(streamId)) {
            var sent = streamId;
            AtomicLong window;
            // A bit-1 ID takes serverWindow. Otherwise side and the low two bits choose: side 1
            // with ID 4 (4 & 3 = 0) takes initialWindow, and side 1 with ID 5 takes clientWindow.
            // Any other side throws InvalidArgument.
            if (isServerStream()) {
                window = connState.serverWindow;
            } else {
                var side = connState.side;
                if ((side == 1 && (streamId & 0x03) == 0) ||
                        (side == 2 && (streamId & 0x03) == 1)) {
                    window = connState.initialWindow;
                } else if ((side == 1 && (streamId & 0x03) == 1) ||
                        (side == 2 && (streamId & 0x03) == 0)) {
                    window = connState.clientWindow;
                } else {
                    throw new InvalidArgument();
                }
            }
            // Stores the window's current value, so later changes to that shared AtomicLong do not
            // change this entry.
            streamWindows.put(sent, window.get());
            connState.streamSent.put(streamId, 0L);
        }


        connState.openStreams.updateAndGet(new WindowOp(streamId, 1));


        // Receive bookkeeping starts from initialWindow, whichever window seeded the send side.
        var initial = connState.initialWindow.get();
        this.windowUsed = initial;
        this.lastUpdate = initial;
        this.windowThreshold = (long) (initial * CONSUME_THRESHOLD_PERCENTAGE);


        // Runs last because the initializer receives this stream, whose other fields are then
        // already set.
        sink = initializer.apply(this);
    }


    @Override
    public void setAttribute(Object attribute, String key) {
        attributes.put(key, attribute);
    }


    @Override
    public Object getAttribute(String key) {
        return attributes.get(key);
    }


    @Override
    public CompletableFuture<Stream> write(byte[] array) {
        var promise = new CompletableFuture<Stream>();
        // A write after close or abort fails at once, with a message that names which case
        // applies.
        if (outputClosed.get() || reset.get()) {
            promise.completeExceptionally(
                    new IOException("output stream " + (outputClosed.get() ? "already closed" : "is reset")));
            return promise;
        }
        // ByteBuffer.wrap does not copy, so changing the array before it is sent changes the data.
        writeQueue.add(new PendingWrite(ByteBuffer.wrap(array), promise));
        pendingBytes.getAndAdd(array.length);
        scheduleFlush();
        return promise;
    }


    @Override
    public int getId() {
        return streamId;
    }


    @Override
    public CompletableFuture<Stream> close() {
        var promise = new CompletableFuture<Stream>();

        // Closing twice, or after abort, completes at once.
        if (outputClosed.get() || reset.get()) {
            promise.complete(this);

        } else {
            // The marker goes behind all earlier writes, so end of stream follows the last data.
            // Its future completes when pollFrame emits the closing frame.
            writeQueue.add(new PendingWrite(emptyData, promise));
            scheduleFlush();
            outputClosed.set(true);
        }

        return promise;
    }


    @Override
    public Context getContext() {
        return context;
    }


    /**
     * Schedules pollFrame like scheduleFlush, but without the lock or a flush.
     */
    @Override
    public void sendSettings() {
        ((FrameTransport) transport).
                schedule(
                        this::pollFrame,
                        20,
                        Scheduler.App,
                        new StreamAction(this, 2)
                );
    }


    @Override
    public void sendRstStream() {
        if (!ended.get()) {
            // Reset with error code 0, flushed at once so it goes out without waiting for other
            // traffic.
            var rstFrame = new RstStreamFrame(streamId, 0L);
            var frameTransport = (FrameTransport) transport;
            frameTransport.
                    send(
                            rstFrame,
                            Scheduler.App,
                            new StreamCallback(this, 1)
                    );
            frameTransport.flush();
        }
    }

    public static Sizable createFrame(Http2Stream stream) {

        var sent = stream.state.streamSent;

        var window = stream.state.streamWindows;

        var queuedTotal = stream.state.queuedTotal;

        var sentTotal = stream.state.sentTotal;

        // Both values are null once the stream's entries are removed. Objects.equals then treats
        // the stream as exhausted.
        var s = sent.get(stream.streamId);

        var w = window.get(stream.streamId);

        var streamExhausted = Objects.equals(s, w);

        // Selector 2 means this stream has used its window, 1 means no connection credit is left,
        // and 3 covers the rest. In the switch, only results 0 and 1 build a frame and any other
        // result yields null.
        var kind = ReadyKind.select(
                streamExhausted ? 2 :
                        queuedTotal.get() == sentTotal.get() ? 1 : 3
        );

        return
                switch (kind) {

                    case 0 ->
                            new PingFrame(queuedTotal.get());

                    case 1 ->
                            new WindowUpdateFrame(stream.streamId, stream.sentBytes.get(), 0);

                    default ->
                            null;
                };

    }


    public static void sendFrame(Http2Stream stream, Sizable frame) {
        if (!stream.reset.get()) {

            ((FrameTransport) stream.transport).send(
                    frame,
                    Scheduler.App,
                    new StreamAction(stream, 3)
            );

            frame.toString();

        }
    }

    public static void requestWindowUpdate(Http2Stream stream) {
        // A varint of the ID plus 9 bytes. For ID 5 that is 1 + 1 + 8 = 10.
        var length = VariableLengthInteger.bytesNeeded(stream.streamId) + 1 + 8;
        var frameTransport = (FrameTransport) stream.transport;
        frameTransport.
                schedule(
                        size -> createFrame(stream),
                        length,
                        Scheduler.App,
                        new StreamAction(stream, 6)
                );
        frameTransport.flush();
    }


    public void receiveFrame(DataFrame frame) {
        // The frame's end offset: offset 100 with length 50 gives 150.
        var limit = frame.offset + frame.length;

        // data outside the receive window advertised to the peer is not buffered
        if (frame.offset < 0 || frame.length < 0 || limit > lastUpdate) return;

        // Frames ending at or before consumedOffset repeat data that was already delivered and are
        // ignored, except an empty end-of-stream frame while the stream has not ended.
        if (limit > consumedOffset || frame.endStream && frame.length == 0 && !ended.get()) {
            pendingFrames.add(frame);

            var reclaimed = 0;
            var end = false;

            for (var frame1 : pendingFrames) {
                // Stops at the first gap. Frames past it wait until earlier data arrives.
                if (frame1.offset > consumedOffset) break;

                // A partly repeated frame is delivered whole and counted whole. With
                // consumedOffset 100, a frame covering 80 to 130 adds 50 to reclaimed and moves
                // consumedOffset to 130.
                if (frame1.offset + frame1.length > consumedOffset || frame1.endStream && frame1.length == 0) {
                    reclaimed += frame1.length;
                    try {
                        // An exception from the sink is swallowed, so later frames are still
                        // delivered.
                        sink.accept(new FrameConsumer(this, frame1));
                    } catch (Throwable t) {
                        t.getMessage();
                    }
                    consumedOffset = frame1.offset + frame1.length;
                    if (frame1.endStream) end = true;
                }

            }

            // Drops the frames that are now fully consumed from the front, stopping at the first
            // one that reaches past consumedOffset.
            for (var itr = pendingFrames.iterator(); itr.hasNext(); ) {
                var frame1 = itr.next();
                if (frame1.offset + frame1.length > consumedOffset) {
                    break;
                }
                itr.remove();
            }


            if (reclaimed > 0) {
                // Update how much space has been *released* (i.e., consumed) from the receive window
                windowUsed += reclaimed;

                // Example: initial 65535 and threshold 6553. After 7000 bytes windowUsed is 72535,
                // and 7000 > 6553 sends an update for 72535.
                if (windowUsed - lastUpdate > windowThreshold) {
                    // Consumed enough bytes to justify sending a WINDOW_UPDATE
                    var updateFrame = new WindowUpdateFrame(streamId, windowUsed);

                    var frameTransport = (FrameTransport) transport;
                    frameTransport.
                            send(
                                    updateFrame,
                                    Scheduler.App,
                                    new StreamAction(this, 5)
                            );
                    frameTransport.flush();

                    // Raising lastUpdate also widens the range of frames this method accepts.
                    lastUpdate = windowUsed;
                }
            }

            if (pendingFrames.isEmpty()) {
                // Set only when the set is empty. It is true only if this call delivered an
                // end-of-stream frame, and false otherwise.
                ended.set(end);
            }
        }
    }


    public boolean isServerStream() {
        // True for IDs with bit 1 set, such as 2, 3, 6 and 7.
        return (streamId & 0x02) == 0x02;
    }


    /**
     * Called by the transport with the largest frame it can take. Returns null when nothing can be
     * sent now.
     */
    public DataFrame pollFrame(int maxFrameSize) {
        if (reset.get()) return null;

        var writeQueue = this.writeQueue;

        if (!writeQueue.isEmpty()) {

            var streamSent = state.streamSent;
            var streamSentId = streamId;
            var streamSend = streamSent.get(streamSentId);
            var streamWindow = state.streamWindows;
            var streamWindowSize = streamWindow.get(streamSentId);
            var queuedTotal = state.queuedTotal;
            var sentTotal = state.sentTotal;

            // The highest offset allowed now. With window 1000, sent 400, queuedTotal 5000 and
            // sentTotal 4900, it is min(600, 100) + 400 = 500. Missing entries, after end of
            // stream or abort, give -1.
            var streamSpace = streamSend == null || streamWindowSize == null ?
                    -1L :
                    Math.min(
                            (streamWindowSize - streamSend),
                            (queuedTotal.get() - sentTotal.get())) + streamSend;

            if (streamSpace < 0) return null;

            var pendingBytes = this.pendingBytes.get();

            var streamSentBytes = sentBytes.get();

            // Also proceeds when nothing is pending, so the close marker can go out in a frame
            // with no data.
            if (streamSpace > streamSentBytes || pendingBytes == 0) {
                var header =
                        VariableLengthInteger.bytesNeeded(streamSentId) + 1;

                var size = VariableLengthInteger.bytesNeeded(streamSentBytes) + header;

                // room left in the frame after its header
                var maxFrameWriteLimit = Integer.min(pendingBytes, maxFrameSize - (VariableLengthInteger.bytesNeeded(0) + size) - 1);
                var pointLimit = maxFrameWriteLimit + streamSentBytes;

                var sSend = streamSent.get(streamSentId);
                var sWindow = streamWindow.get(streamSentId);
                long newSent;
                if (sSend == null || sWindow == null) {
                    newSent = -1L;
                } else {
                    var allowed = Math.min(
                            (sWindow - sSend),
                            (queuedTotal.get() - sentTotal.get()));
                    var requested = pointLimit - sSend;
                    // The granted bytes are reserved in sentTotal and streamSent before any data
                    // is copied. With allowed 100, newSent becomes 500.
                    var granted = Long.min(requested, allowed);
                    if (requested < 0) {
                        throw new IllegalArgumentException();
                    }
                    sentTotal.getAndAdd(granted);
                    newSent = granted + sSend;
                    streamSent.put(streamSentId, newSent);
                }

                // Bytes newly allowed past the current offset. In the example above this is 100.
                var input = (int) (newSent - streamSentBytes);

                if (input < 0) return null;

                var minimum = Integer.min(input, maxFrameWriteLimit);
                var buffer = new byte[minimum];
                var write = 0;

                // transfer data into the buffer
                while (write < minimum && !writeQueue.isEmpty()) {
                    var pendingWrite = writeQueue.peek();
                    if (pendingWrite != null) {
                        var pendingBuffer = pendingWrite.buffer;
                        var remaining = pendingBuffer.remaining();
                        var available = minimum - write;

                        // A buffer that fits is copied whole, removed, and its future completed.
                        if (remaining <= available) {

                            var next = pendingBuffer.remaining() + write;
                            pendingBuffer.get(buffer, write, pendingBuffer.remaining());

                            var done = writeQueue.poll();
                            if (done != null) {
                                done.future.complete(this);
                            }
                            write = next;
                            continue;
                        }

                        // Only part fits. get advances the buffer's position, so it stays at the
                        // head and the next frame resumes there.
                        pendingBuffer.get(buffer, write, available);

                        write = minimum;
                    }
                }

                var complete = false;

                // Check for empty buffer, in that case close frame needs to be true
                // This is to wrap up transmission
                if (!writeQueue.isEmpty()) {
                    var sentEmptyBuffer = writeQueue.peek();
                    Objects.requireNonNull(sentEmptyBuffer);
                    if (sentEmptyBuffer.buffer == emptyData) {
                        var closing = writeQueue.poll();
                        Objects.requireNonNull(closing);
                        closing.future.complete(this);
                        complete = true;
                    }
                }


                if (write == 0 && !complete) return null;

                this.pendingBytes.getAndAdd((write * -1));


                // Trimmed when the queue ran out before the frame was full.
                var byteArray = write < minimum ? Arrays.copyOfRange(buffer, 0, write) : buffer;
                var frame = new DataFrame(streamId, streamSentBytes, byteArray, complete);
                sentBytes.getAndAdd(write);
                // Data still queued, so another pollFrame is scheduled.
                if (!writeQueue.isEmpty())
                    scheduleFlush();
                // The final frame removes this stream's shared entries. Later polls then see -1
                // and return null.
                if (frame.endStream) {
                    var states = state.streams;
                    states.remove(streamSentId);
                    streamSent.remove(streamSentId);
                    streamWindow.remove(streamSentId);
                }
                return frame;
            }

            // blocked by flow control: schedule a control frame once per offset
            if (streamSentBytes != lastSentWindow) {
                lastSentWindow = streamSentBytes;
                var length = VariableLengthInteger.bytesNeeded(streamSentId) + 1 + 8;
                var frameTransport = (FrameTransport) transport;
                // The control frame is built only when the transport polls it, so createFrame sees
                // the counters as they are at that time.
                frameTransport.
                        schedule(
                                frameSize -> createFrame(this),
                                length,
                                Scheduler.App,
                                new StreamAction(this, 4)
                        );
                frameTransport.flush();
            }
        }

        return null;
    }


    public void scheduleFlush() {

        var transport = this.transport;

        var lock = this.lock;

        lock.lock();

        try {
            ((FrameTransport) transport).
                    schedule(
                            this::pollFrame,
                            20,
                            Scheduler.App,
                            new StreamAction(this, 1)
                    );
            ((FrameTransport) transport).flush();
        } finally {
            lock.unlock();
        }
    }


    /**
     * Sets reset first, so write, pollFrame and sendFrame stop. Queued writes then go to
     * CleanupAction(7), the queue is cleared, and this stream's entries leave the shared maps.
     */
    public void abort() {


        reset.compareAndSet(false, true);


        var writeQueue = this.writeQueue;
        writeQueue.
                forEach(new CleanupAction(7));
        writeQueue.clear();


        var states = state;

        var streamsToRemove = states.streams;
        streamsToRemove.remove(streamId);

        var streamSentToRemove = states.streamSent;
        streamSentToRemove.remove(streamId);

        var streamWindowsToRemove = states.streamWindows;
        streamWindowsToRemove.remove(streamId);

    }


    @Override
    public String toString() {
        return "Stream %s".formatted(streamId);
    }
}
