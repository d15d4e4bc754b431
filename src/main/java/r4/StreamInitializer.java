package r4;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Gives a new stream its sink.
 */
public interface StreamInitializer extends Function<Stream, Consumer<Chunk>> {
}
