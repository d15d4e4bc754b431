/*
 * Checks MuxedStream, an mplex-style stream that writes each output as a single length-prefixed
 * frame into a shared QueueTransportStream, encrypted when a sending cipher is set. The same class
 * parses incoming frame bytes into the stream id, initiator role, flag and length-prefixed
 * messages. Writes complete with the stream itself. closeOutput sends CLOSE and close sends RESET.
 * MuxedStreamFactory hands out new streams that share one transport and one pair of ciphers.
 */
package muxing;

import static muxing.StreamState.CLOSE;
import static muxing.StreamState.DATA;
import static muxing.StreamState.RESET;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.southernstorm.noise.protocol.ChaChaPolyCipherState;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

import transport.QueueTransportStream;

public class MuxedStreamTest {
    /**
     * Writer and reader ciphers are built from the same key, so what one encrypts the other can
     * decrypt.
     */
    static final byte[] KEY = new byte[32];
    /**
     * Collects every frame written; tests take frames out in the order they were sent and hand
     * them to a reader by hand.
     */
    final QueueTransportStream transport = new QueueTransportStream(null);

    byte[] sentFrame() {
        byte[] frame = transport.frames.poll();
        // Every frame starts with a two-byte big-endian length of the rest: a 22-byte frame must
        // begin with 0, 20.
        assertEquals(frame.length - 2, (frame[0] & 255) << 8 | frame[1] & 255);
        return Arrays.copyOfRange(frame, 2, frame.length);
    }

    static List<String> readMessages(MuxedStream reader, byte... frame) throws Exception {
        List<String> messages = new ArrayList<>();
        for (ByteBuffer message : reader.readFrames(ByteBuffer.wrap(frame))) {
            // Each message buffer's whole backing array becomes one string.
            messages.add(new String(message.array()));
        }
        return messages;
    }

    static void assertReadFails(String message, MuxedStream reader, byte[] frame) {
        Exception error = assertThrows(Exception.class, () -> reader.readFrames(ByteBuffer.wrap(frame)));
        assertTrue(error.getMessage().startsWith(message));
    }

    /**
     * A write is one encrypted frame; the reader gets its id, flag and messages.
     */
    @Test
    public void writesAndReadsEncryptedFrames() throws Exception {
        MuxedStream writer = new MuxedStream(transport, new ChaChaPolyCipherState(KEY), null);
        MuxedStream reader = new MuxedStream(transport, null, new ChaChaPolyCipherState(KEY));
        // The future completes with the writer itself once the frame is queued.
        assertSame(writer, writer.writeOutput("hi".getBytes()).get());
        byte[] frame = sentFrame();
        // The opening frame for id 0 has a one-byte header, a one-byte length and the two bytes of
        // "hi", 4 bytes in all, plus the 16-byte ChaChaPoly tag.
        assertEquals(4 + 16, frame.length);
        // An open frame gives the reader no messages; it only sets the reader's id and flag.
        assertEquals(List.of(), readMessages(reader, frame));
        assertEquals("MuxedStream{muxId=MuxId{id=0, initiator=false}, muxFlag=OPEN}", reader.toString());
        writer.muxFlag = DATA;
        writer.muxKey = new MuxId(5, false);
        // The payload holds length-prefixed messages: 3 then "abc", 2 then "de", read back as two
        // strings.
        writer.writeOutput(new byte[]{3, 'a', 'b', 'c', 2, 'd', 'e'});
        assertEquals(List.of("abc", "de"), readMessages(reader, sentFrame()));
        assertEquals(5, reader.getStreamId());
        // The reader sees the opposite role to the writer's: the writer is not the initiator, so
        // the reader reports true.
        assertTrue(reader.isInitiator());
        assertEquals(DATA, reader.muxFlag);
        assertSame(writer, writer.closeOutput().get());
        assertEquals(List.of(), readMessages(reader, sentFrame()));
        assertEquals(CLOSE, reader.muxFlag);
    }

    /**
     * Plain frames pack id and flag; bad frames and failed writes fail.
     */
    @Test
    public void plainFramesAndErrors() throws Exception {
        ChaChaPolyCipherState plain = new ChaChaPolyCipherState(null);
        MuxedStream writer = new MuxedStream(transport, plain, plain);
        MuxedStream reader = new MuxedStream(transport, plain, plain);
        writer.muxFlag = DATA;
        writer.muxKey = new MuxId(40, true);
        writer.writeOutput(new byte[]{1, 'x'});
        byte[] frame = sentFrame();
        // The header varint is id 40 shifted left by 3, OR flag 2: 322, encoded as 0xc2 0x02. Then
        // come the length 2 and the payload 1, 'x'.
        assertArrayEquals(new byte[]{(byte) 0xc2, 2, 2, 1, 'x'}, frame);
        assertEquals(List.of("x"), readMessages(reader, frame));
        assertEquals(40, reader.getStreamId());
        assertFalse(reader.isInitiator());
        writer.close();
        frame = sentFrame();
        // close sends a reset for the same id, header 0xc6 0x02 with flag 6, and an empty body.
        assertArrayEquals(new byte[]{(byte) 0xc6, 2, 0}, frame);
        readMessages(reader, frame);
        assertEquals(RESET, reader.muxFlag);
        // Header 7 has low bits 7, which is no valid flag.
        assertReadFails("No mplex flag with code: 7", reader, new byte[]{7, 0});
        // The header says 5 bytes follow, but only 1 does.
        assertReadFails("Invalid mplex frame length: 5", reader, new byte[]{2, 5, 1});
        MuxedStream failingStream = new MuxedStream(new QueueTransportStream(null) {
            public CompletableFuture<?> write(byte[] bytes) {
                return CompletableFuture.failedFuture(new IOException());
            }
        }, plain, plain);
        // A failed transport write makes the returned future complete exceptionally rather than
        // throwing.
        assertTrue(failingStream.writeOutput(new byte[1]).isCompletedExceptionally());
        assertTrue(new MuxedStream(transport, null, null).writeOutput(new byte[1]).isCompletedExceptionally());
    }

    /**
     * Each created stream is new and shares the transport and ciphers.
     */
    @Test
    public void factorySharesTransportAndCiphers() throws Exception {
        // The sending cipher encrypts; the receiving cipher has a null key, so, as the plain test
        // shows, frames pass through it unencrypted.
        MuxedStreamFactory factory = new MuxedStreamFactory(transport, new ChaChaPolyCipherState(KEY), new ChaChaPolyCipherState(null));
        MuxedStream first = (MuxedStream) factory.createStream();
        MuxedStream second = (MuxedStream) factory.createStream();
        assertNotSame(first, second);
        MuxedStream reader = new MuxedStream(transport, null, new ChaChaPolyCipherState(KEY));
        first.closeOutput();
        second.close();
        // Frames come out in send order: first the CLOSE from first, then the RESET from second.
        readMessages(reader, sentFrame());
        assertEquals(CLOSE, reader.muxFlag);
        readMessages(reader, sentFrame());
        assertEquals(RESET, reader.muxFlag);
        // second reads with the factory's null-key receiving cipher, so a plain frame decodes
        // directly.
        assertEquals(List.of("x"), readMessages(second, new byte[]{2, 2, 1, 'x'}));
    }
}
