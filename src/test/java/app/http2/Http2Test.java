/*
 * Drives Http2Connection without a network. Each connection writes into a QueueTransport of 1200,
 * and the tests drain its queued frames and, where needed, pass them to a peer connection's
 * dispatchFrame. The tests cover stream opening and ids, framing and reassembly, flow-control
 * blocking, peer stream limits, window updates, resets and abort. Scheduled frames appear only
 * after an explicit flush, so the tests flush before draining.
 */
package app.http2;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.Test;

import r4.Chunk;
import r4.ErrorCode;
import r4.ProtocolException;

import w4.DataFrame;
import w4.PingFrame;
import w4.RstStreamFrame;
import w4.SettingsFrame;
import w4.Sizable;
import w4.WindowUpdateFrame;

import z4.QueueTransport;

public class Http2Test {

    /**
     * Passes the same window to all three window arguments of ConnectionState; side 1 is the
     * client and side 2 the server, and every peer stream gets the given sink.
     */
    static Http2Connection connection(int side, long window, long budget, Consumer<Chunk> sink) {
        return new Http2Connection(null, null, new QueueTransport(1200),
                new ConnectionState(side, budget, window, window, window), side, 10, 10, stream -> sink);
    }

    static Http2Stream openStream(Http2Connection connection) throws Exception {
        // The handler given here discards chunks; get() waits until the open either succeeds or
        // fails.
        return (Http2Stream) connection.newStream(stream -> chunk -> {}, MILLISECONDS).get();
    }

    /**
     * drainTo empties the queue, so each call returns only the frames queued since the previous
     * call.
     */
    static List<Sizable> sentFrames(Http2Connection connection) {
        var frames = new ArrayList<Sizable>();
        ((QueueTransport) connection.transport).frames.drainTo(frames);
        return frames;
    }

    static DataFrame data(int streamId, long offset, int length, boolean end) {
        return new DataFrame(streamId, offset, new byte[length], end);
    }

    /**
     * Streams open only with send credits, with ids of their side's parity.
     */
    @Test
    public void creditsGateStreamsWithParityIds() throws Exception {
        var client = connection(1, 100, 100, null);
        var server = connection(2, 100, 100, null);
        // With no credits the open fails with a TimeoutException instead of waiting forever.
        assertTrue(assertThrows(ExecutionException.class, () -> openStream(client)).getCause() instanceof TimeoutException);
        // Grants of 1, 2 and 1 allow only two streams, so a grant raises the limit to its own
        // value rather than adding to it.
        client.addSendCredits(1);
        client.addSendCredits(2);
        client.addSendCredits(1);
        server.addSendCredits(2);
        // Client ids go 0, 4 and server ids go 1, 5: each side keeps its own parity and steps by
        // 4.
        assertEquals(0, openStream(client).getId());
        assertEquals(4, openStream(client).getId());
        assertEquals(1, openStream(server).getId());
        assertEquals(5, openStream(server).getId());
        assertThrows(ExecutionException.class, () -> openStream(client));
    }

    /**
     * A write goes out in frames; the peer takes each byte and the end once.
     */
    @Test
    public void writeIsFramedAndPeerReassemblesOnce() throws Exception {
        var received = new ByteArrayOutputStream();
        var ends = new AtomicInteger();
        // Windows of 65535 exceed the 10000 bytes, so nothing blocks.
        var client = connection(1, 65535, 65535, null);
        var server = connection(2, 65535, 65535, chunk -> {
            var frame = ((FrameConsumer) chunk).frame;
            received.write(frame.data, 0, frame.length);
            if (frame.endStream) {
                ends.incrementAndGet();
            }
        });
        client.addSendCredits(1);
        var stream = openStream(client);
        var bytes = new byte[10000];
        new Random(1).nextBytes(bytes);
        // getNow(null) returns the stream only if the write has already completed, so a write that
        // fits the window finishes at once.
        assertSame(stream, stream.write(bytes).getNow(null));
        assertSame(stream, stream.close().getNow(null));
        assertEquals("output stream already closed",
                assertThrows(ExecutionException.class, () -> stream.write(bytes).get()).getCause().getMessage());
        var frames = sentFrames(client);
        var end = (DataFrame) frames.get(frames.size() - 1);
        assertTrue(end.endStream);
        // The end marker goes out as its own frame at offset 10000, just past the data.
        assertEquals(10000, end.offset);
        // Reversing the frames feeds the server the last one first, so it has to reorder by offset
        // before delivering.
        Collections.reverse(frames);
        for (var frame : frames) {
            assertTrue(((DataFrame) frame).length <= 1200);
            server.dispatchFrame((DataFrame) frame);
        }
        // A repeated data frame and a repeated end frame must neither duplicate bytes nor signal
        // the end twice.
        server.dispatchFrame((DataFrame) frames.get(3));
        server.dispatchFrame(end);
        assertArrayEquals(bytes, received.toByteArray());
        assertEquals(1, ends.get());
        assertTrue(server.streams.get(0).ended.get());
    }

    /**
     * A blocked stream sends what fits, reports once, and resumes on more window.
     */
    @Test
    public void blockedStreamReportsOnceAndResumes() throws Exception {
        var client = connection(1, 100, 1000, null);
        client.addSendCredits(1);
        var stream = openStream(client);
        var written = stream.write(new byte[250]);
        var frames = sentFrames(client);
        // Of the 250 bytes, only the 100 the window allows go out, followed by a kind-0 update
        // reporting the stream blocked at 100.
        assertEquals(100, ((DataFrame) frames.get(0)).length);
        var update = (WindowUpdateFrame) frames.get(1);
        assertEquals(2, frames.size());
        assertEquals(100, update.value);
        assertEquals(0, update.kind);
        // With no new window the retry sends nothing, not even a second blocked report, and the
        // write stays pending.
        stream.sendSettings();
        ((QueueTransport) client.transport).flush();
        assertTrue(sentFrames(client).isEmpty());
        assertFalse(written.isDone());

        // Raising stream 0's window to 1000 lets the remaining 150 bytes go out from offset 100,
        // which completes the write.
        client.sharedState.streamWindows.put(0, 1000L);
        stream.sendSettings();
        ((QueueTransport) client.transport).flush();
        var rest = (DataFrame) sentFrames(client).get(0);
        assertEquals(100, rest.offset);
        assertEquals(150, rest.length);
        assertTrue(written.isDone());

        // With queuedTotal at 300 and 250 bytes already sent, only 50 of the next 100 fit, and a
        // PingFrame reports the connection blocked at 300.
        client.sharedState.queuedTotal.set(300);
        stream.write(new byte[100]);
        frames = sentFrames(client);
        assertEquals(50, ((DataFrame) frames.get(0)).length);
        assertEquals(300, ((PingFrame) frames.get(1)).limit);

        // With a zero window no data frame is sent at all, only a blocked report at 0.
        var noWindow = connection(1, 0, 1000, null);
        noWindow.addSendCredits(1);
        openStream(noWindow).write(new byte[1]);
        var first = (WindowUpdateFrame) sentFrames(noWindow).get(0);
        assertEquals(0, first.value);
        assertEquals(0, first.kind);
    }

    /**
     * Peer streams open below their limit; an ended one raises it.
     */
    @Test
    public void remoteStreamsOpenUnderTheirLimit() throws Exception {
        var opened = new ArrayList<Integer>();
        var server = new Http2Connection(null, null, new QueueTransport(1200), new ConnectionState(2, 100, 100, 100, 100),
                2, 10, 10, stream -> {
                    opened.add(stream.getId());
                    return chunk -> {};
                });
        // Client id 40 opens under the limit of 10; id 1 has the server's own parity and opens
        // nothing.
        server.dispatchFrame(data(40, 0, 1, false));
        server.dispatchFrame(data(1, 0, 1, false));
        // The next client id, 44, is over the limit and is refused with STREAM_LIMIT_ERROR before
        // it reaches the initializer.
        assertEquals(ErrorCode.STREAM_LIMIT_ERROR,
                assertThrows(ProtocolException.class, () -> server.dispatchFrame(data(44, 0, 1, false))).errorCode);
        // Stream 0 opens and ends in one frame; the raised limit of 11 is scheduled and shows up
        // only after the flush.
        server.dispatchFrame(data(0, 0, 1, true));
        ((QueueTransport) server.transport).flush();
        var settings = (SettingsFrame) sentFrames(server).get(0);
        assertEquals(11, settings.maxStreams);
        assertTrue(settings.remote);
        // With the limit now at 11, id 44 opens.
        server.dispatchFrame(data(44, 0, 1, false));
        assertEquals(List.of(40, 0, 44), opened);
    }

    /**
     * Window updates past a threshold, reset only before the end, abort fails writes.
     */
    @Test
    public void windowUpdateResetAndAbort() throws Exception {
        var server = connection(2, 100, 1000, chunk -> {});
        // Consuming 10 bytes of the 100-byte window is not yet enough to send an update.
        server.dispatchFrame(data(0, 0, 10, false));
        assertTrue(sentFrames(server).isEmpty());
        server.dispatchFrame(data(0, 10, 1, false));
        // The 11th byte crosses the threshold, and the new limit is 111: the 11 bytes taken plus
        // the 100 window.
        assertEquals(111, ((WindowUpdateFrame) sentFrames(server).get(0)).value);
        var stream = server.streams.get(0);
        // Before the peer ends the stream, a reset is sent for it.
        stream.sendRstStream();
        assertEquals(0, ((RstStreamFrame) sentFrames(server).get(0)).streamId);
        server.dispatchFrame(data(0, 11, 1, true));
        // Once the end has arrived, a reset sends nothing.
        stream.sendRstStream();
        assertTrue(sentFrames(server).isEmpty());

        // A 10-byte window leaves the 20-byte write pending, so closeAllStreams has a queued write
        // to fail.
        var client = connection(1, 10, 1000, null);
        client.addSendCredits(1);
        var written = openStream(client).write(new byte[20]);
        client.closeAllStreams();
        // The pending write fails with the same message CleanupAction uses for writes, and the
        // connection drops all its streams.
        assertEquals("output stream is reset", assertThrows(ExecutionException.class, written::get).getCause().getMessage());
        assertTrue(client.sharedState.streams.isEmpty());
    }
}
