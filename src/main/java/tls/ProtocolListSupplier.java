/*
 * Supplies the list of protocol names for the transport's current mode, chosen by the ordinal of
 * the mode in TlsTransport.
 */
package tls;

import java.util.ArrayList;
import java.util.function.Supplier;

import protocol.ProtocolLists;

public final class ProtocolListSupplier implements Supplier {

    public final TlsTransport protocolMode;

    public ProtocolListSupplier(TlsTransport protocolMode) {
        this.protocolMode = protocolMode;
    }

    @Override
    public Object get() {
        // Ordinal 0 gives the primary list and 1 the secondary list. Ordinal 2 or any other value
        // gives both lists, primary first.
        int index = protocolMode.mode.get().ordinal();
        ArrayList protocols;
        switch (index) {
            case 0:
                // Each call copies into a fresh ArrayList, so changing the returned list never
                // alters ProtocolLists.
                protocols = new ArrayList<>(
                        ProtocolLists.primary
                );
                break;
            case 1:
                protocols = new ArrayList<>(
                        ProtocolLists.secondary
                );
                break;
            case 2:
            default:
                protocols = new ArrayList<>();
                protocols.addAll(ProtocolLists.primary);
                protocols.addAll(ProtocolLists.secondary);
        }

        return protocols;
    }
}
