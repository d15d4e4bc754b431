package muxing;

import static muxing.StreamState.*;
import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.crypto.AEADBadTagException;

import org.junit.Test;

import transport.QueueTransportStream;
import w7.a_2;

public class MuxedStreamTest {
    static final byte[] K = new byte[32];
    final QueueTransportStream t = new QueueTransportStream(null);

    byte[] sent() {
        byte[] f = t.frames.poll();
        assertEquals(f.length - 2, (f[0] & 255) << 8 | f[1] & 255);
        return Arrays.copyOfRange(f, 2, f.length);
    }

    static List<String> read(MuxedStream b, byte... frame) throws Exception {
        List<String> r = new ArrayList<>();
        for (ByteBuffer m : b.readFrames(ByteBuffer.wrap(frame))) {
            r.add(new String(m.array()));
        }
        return r;
    }

    static void fails(String msg, MuxedStream b, byte[] frame) {
        assertTrue(assertThrows(Exception.class, () -> b.readFrames(ByteBuffer.wrap(frame))).getMessage().startsWith(msg));
    }

    @Test
    public void writesAndReadsEncryptedFrames() throws Exception {
        MuxedStream a = new MuxedStream(t, new a_2(K), null), b = new MuxedStream(t, null, new a_2(K));
        assertSame(a, a.writeOutput("hi".getBytes()).get());
        byte[] f = sent();
        assertEquals(4 + 16, f.length);
        assertEquals(List.of(), read(b, f));
        assertEquals("MuxedStream{muxId=MuxId{id=0, initiator=false}, muxFlag=OPEN}", b.toString());
        a.muxFlag = DATA;
        a.muxKey = new MuxId(5, false);
        a.writeOutput(new byte[]{3, 'a', 'b', 'c', 2, 'd', 'e'});
        assertEquals(List.of("abc", "de"), read(b, sent()));
        assertEquals(5, b.getStreamId());
        assertTrue(b.isInitiator());
        assertEquals(DATA, b.muxFlag);
        assertSame(a, a.closeOutput().get());
        assertEquals(List.of(), read(b, sent()));
        assertEquals(CLOSE, b.muxFlag);
        a.close();
        byte[] g = sent();
        g[3] ^= 1;
        assertThrows(AEADBadTagException.class, () -> read(b, g));
    }

    @Test
    public void plainFramesAndErrors() throws Exception {
        a_2 plain = new a_2(null);
        MuxedStream a = new MuxedStream(t, plain, plain), b = new MuxedStream(t, plain, plain);
        a.muxFlag = DATA;
        a.muxKey = new MuxId(40, true);
        a.writeOutput(new byte[]{1, 'x'});
        byte[] f = sent();
        assertArrayEquals(new byte[]{(byte) 0xc2, 2, 2, 1, 'x'}, f);
        assertEquals(List.of("x"), read(b, f));
        assertEquals(40, b.getStreamId());
        assertFalse(b.isInitiator());
        a.close();
        f = sent();
        assertArrayEquals(new byte[]{(byte) 0xc6, 2, 0}, f);
        read(b, f);
        assertEquals(RESET, b.muxFlag);
        fails("No mplex flag with code: 7", b, new byte[]{7, 0});
        fails("Invalid mplex frame length: 5", b, new byte[]{2, 5, 1});
        MuxedStream c = new MuxedStream(new QueueTransportStream(null) {
            public CompletableFuture<?> write(byte[] bytes) {
                return CompletableFuture.failedFuture(new IOException());
            }
        }, plain, plain);
        assertTrue(c.writeOutput(new byte[1]).isCompletedExceptionally());
        assertTrue(new MuxedStream(t, null, null).writeOutput(new byte[1]).isCompletedExceptionally());
    }

    @Test
    public void factorySharesTransportAndCiphers() {
        a_2 e = new a_2(K), d = new a_2(K);
        MuxedStreamFactory factory = new MuxedStreamFactory(t, e, d);
        MuxedStream s = (MuxedStream) factory.createStream(), s2 = (MuxedStream) factory.createStream();
        assertNotSame(s, s2);
        assertSame(t, s2.connection);
        assertSame(e, s2.encryptor);
        assertSame(d, s2.decryptor);
        assertEquals(4, factory.getPriority());
        s.setAttribute("v", "k");
        assertEquals("v", s2.getAttribute("k"));
    }
}
