/*
 * A Supplier whose result is chosen by kind and built from the stored context. Kind 0 wraps a list
 * in a Result. Kind 1 builds a failing Result that lists the server's ciphers. Any other kind
 * reads the current Endpoint from an AtomicReference.
 */
package app.quic;

import addressing.Endpoint;

import core.Mapper;

import handshake.Negotiator;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import results.Result;

public final class ContextSupplier implements Supplier {
    public final int kind;
    public final Object context;

    public ContextSupplier(int kind, Object context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                List list = (List) context;
                return new Result(list);
            case 1:
                Negotiator negotiator = (Negotiator) context;
                negotiator.getClass();
                // The server ciphers are mapped with Mapper(22) and joined with ", " inside the
                // parentheses, for example "(A, B)"; the 2 is passed to Result as given.
                return new Result(2, new StringBuilder("Failed to negotiate a cipher (server only supports ")
                        .append(negotiator.serverCiphers.stream().map(new Mapper(22)).collect(Collectors.joining(", ")))
                        .append(")").toString());
            default:
                // Returns whatever the reference holds at this moment, which can be null.
                return (Endpoint) ((AtomicReference) context).get();
        }
    }

}
