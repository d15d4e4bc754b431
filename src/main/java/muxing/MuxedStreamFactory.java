/*
 * Creates MuxedStreams that share one transport connection and one encryptor and decryptor pair,
 * so all of them advance the same cipher states. Each new stream starts with id 0 on the initiator
 * side in the OPEN state.
 */
package muxing;

import com.southernstorm.noise.protocol.ChaChaPolyCipherState;

import streams.Stream;
import streams.StreamFactory;

import transport.TransportStream;

public final class MuxedStreamFactory implements StreamFactory {
    public final TransportStream connection;
    public final ChaChaPolyCipherState encryptor;
    public final ChaChaPolyCipherState decryptor;


    public MuxedStreamFactory(TransportStream connection, ChaChaPolyCipherState encryptor, ChaChaPolyCipherState decryptor) {
        this.connection = connection;
        this.encryptor = encryptor;
        this.decryptor = decryptor;
    }

    @Override
    public Stream createStream() {
        return new MuxedStream(this.connection, this.encryptor, this.decryptor);
    }

    @Override
    public int getPriority() {
        return 4;
    }

}
