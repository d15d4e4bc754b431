package app.http2;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.*;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.junit.Test;

import r4.Chunk;
import r4.ErrorCode;
import r4.ProtocolException;
import w4.*;
import z4.QueueTransport;

public class Http2Test {

    static Http2Connection conn(int side, long window, long budget, Consumer<Chunk> sink) {
        return new Http2Connection(null, null, new QueueTransport(1200),
                new ConnectionState(side, budget, window, window, window), side, 10, 10, s -> sink);
    }

    static Http2Stream open(Http2Connection c) throws Exception {
        return (Http2Stream) c.newStream(s -> x -> {}, MILLISECONDS).get();
    }

    static List<Sizable> drain(Http2Connection c) {
        var l = new ArrayList<Sizable>();
        ((QueueTransport) c.transport).frames.drainTo(l);
        return l;
    }

    static DataFrame data(int id, long offset, int n, boolean end) {
        return new DataFrame(id, offset, new byte[n], end);
    }

    @Test
    public void creditsGateStreamsWithParityIds() throws Exception {
        var a = conn(1, 100, 100, null);
        var b = conn(2, 100, 100, null);
        assertTrue(assertThrows(ExecutionException.class, () -> open(a)).getCause() instanceof TimeoutException);
        a.addSendCredits(2);
        a.addSendCredits(1);
        b.addSendCredits(2);
        assertEquals(List.of(0, 4, 1, 5), List.of(open(a).getId(), open(a).getId(), open(b).getId(), open(b).getId()));
        assertThrows(ExecutionException.class, () -> open(a));
    }

    @Test
    public void writeIsFramedAndPeerReassemblesOnce() throws Exception {
        var got = new ByteArrayOutputStream();
        var a = conn(1, 65535, 65535, null);
        var b = conn(2, 65535, 65535, x -> got.write(((FrameConsumer) x).frame.data, 0, ((FrameConsumer) x).frame.length));
        a.addSendCredits(1);
        var s = open(a);
        var bytes = new byte[10000];
        new Random(1).nextBytes(bytes);
        assertSame(s, s.write(bytes).getNow(null));
        assertSame(s, s.close().getNow(null));
        assertEquals("output stream already closed",
                assertThrows(ExecutionException.class, () -> s.write(bytes).get()).getCause().getMessage());
        var fs = drain(a);
        var end = (DataFrame) fs.get(fs.size() - 1);
        assertTrue(end.endStream && end.offset == 10000);
        Collections.reverse(fs);
        for (var f : fs) {
            assertTrue(((DataFrame) f).length <= 1200);
            b.dispatchFrame((DataFrame) f);
        }
        b.dispatchFrame((DataFrame) fs.get(3));
        assertArrayEquals(bytes, got.toByteArray());
        assertTrue(b.streams.get(0).ended.get());
    }

    @Test
    public void blockedStreamReportsOnceAndResumes() throws Exception {
        var a = conn(1, 100, 1000, null);
        a.addSendCredits(1);
        var s = open(a);
        var w = s.write(new byte[250]);
        var fs = drain(a);
        assertEquals(100, ((DataFrame) fs.get(0)).length);
        var u = (WindowUpdateFrame) fs.get(1);
        assertEquals(List.of(2, 100L, 0), List.of(fs.size(), u.value, u.kind));
        s.sendSettings();
        ((QueueTransport) a.transport).flush();
        assertTrue(drain(a).isEmpty());
        assertFalse(w.isDone());

        a.sharedState.streamWindows.put(0, 1000L);
        s.sendSettings();
        ((QueueTransport) a.transport).flush();
        var d = (DataFrame) drain(a).get(0);
        assertEquals(List.of(100L, 150), List.of(d.offset, d.length));
        assertTrue(w.isDone());

        a.sharedState.queuedTotal.set(300);
        s.write(new byte[100]);
        fs = drain(a);
        assertEquals(50, ((DataFrame) fs.get(0)).length);
        assertEquals(300, ((PingFrame) fs.get(1)).limit);
    }

    @Test
    public void remoteStreamsOpenUnderTheirLimit() throws Exception {
        var opened = new ArrayList<Integer>();
        var b = new Http2Connection(null, null, new QueueTransport(1200), new ConnectionState(2, 100, 100, 100, 100),
                2, 10, 10, s -> { opened.add(s.getId()); return x -> {}; });
        b.dispatchFrame(data(40, 0, 1, false));
        b.dispatchFrame(data(1, 0, 1, false));
        assertEquals(ErrorCode.STREAM_LIMIT_ERROR,
                assertThrows(ProtocolException.class, () -> b.dispatchFrame(data(44, 0, 1, false))).errorCode);
        b.dispatchFrame(data(0, 0, 1, true));
        ((QueueTransport) b.transport).flush();
        var f = (SettingsFrame) drain(b).get(0);
        assertTrue(f.maxStreams == 11 && f.remote);
        b.dispatchFrame(data(44, 0, 1, false));
        assertEquals(List.of(40, 0, 44), opened);
    }

    @Test
    public void windowUpdateResetAndAbort() throws Exception {
        var b = conn(2, 100, 1000, x -> {});
        b.dispatchFrame(data(0, 0, 10, false));
        assertTrue(drain(b).isEmpty());
        b.dispatchFrame(data(0, 10, 1, false));
        assertEquals(111, ((WindowUpdateFrame) drain(b).get(0)).value);
        var s = b.streams.get(0);
        s.sendRstStream();
        assertEquals(0, ((RstStreamFrame) drain(b).get(0)).streamId);
        b.dispatchFrame(data(0, 11, 1, true));
        s.sendRstStream();
        assertTrue(drain(b).isEmpty());

        var a = conn(1, 10, 1000, null);
        a.addSendCredits(1);
        var w = open(a).write(new byte[20]);
        a.closeAllStreams();
        assertEquals("output stream is reset", assertThrows(ExecutionException.class, w::get).getCause().getMessage());
        assertTrue(a.sharedState.streams.isEmpty());
    }
}
