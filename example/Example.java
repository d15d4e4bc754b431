/*
 * Builds client a and server b, lets a's outgoing frames collect in the toB transport, then feeds
 * them to b by hand before checking b's view of stream 0.
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import java.util.concurrent.TimeUnit;

import app.http2.ConnectionState;
import app.http2.FrameConsumer;
import app.http2.Http2Connection;
import w4.DataFrame;
import z4.QueueTransport;

/**
 * Client A writes a text on a stream and closes it; A's DATA frames go to server B, whose sink prints them.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        var toB = new QueueTransport(1200);
        var a = new Http2Connection(null, null, toB, new ConnectionState(1, 1 << 20, 65535, 65535, 65535),
                1, 10, 10, s -> c -> { });
        var b = new Http2Connection(null, null, new QueueTransport(1200), new ConnectionState(2, 1 << 20, 65535, 65535, 65535),
                2, 10, 10, s -> c -> System.out.print(new String(((FrameConsumer) c).frame.data, UTF_8)));
        a.addSendCredits(1);
        var stream = a.newStream(s -> c -> { }, TimeUnit.SECONDS).get();
        stream.write("hello from stream 0\n".getBytes(UTF_8));
        stream.close();
        // Frames other than DataFrame are skipped.
        for (var frame : toB.frames) {
            if (frame instanceof DataFrame data) b.dispatchFrame(data);
        }
        System.out.println("stream 0 ended at B: " + b.streams.get(0).ended.get());
    }
}
