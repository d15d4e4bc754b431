/*
 * A Function whose behaviour is chosen by kind. Kind 0 replaces a ConnectionState's protocol with
 * the input string and returns the new value. Kind 1 returns a certificate's encoded bytes. Any
 * other kind cuts a name down to its tail.
 */
package app.quic;

import handshake.CertificateEncoder;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.function.Function;

public final class ContextFunction implements Function {
    public final int kind;
    public final Object context;

    public ContextFunction(int kind, Object context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 0:
                ConnectionState connectionState = (ConnectionState) context;
                String value = (String) o;
                // updateAndGet with a ReplacingOperator ignores the old value, so this is an
                // atomic set that returns the value it stored.
                return connectionState.protocol.updateAndGet(new ReplacingOperator(value));
            case 1:
                CertificateEncoder encoder = (CertificateEncoder) context;
                X509Certificate x509Certificate = (X509Certificate) o;
                encoder.getClass();

                try {
                    return x509Certificate.getEncoded();
                } catch (CertificateEncodingException e) {
                    // The checked encoding failure is wrapped so that it can leave apply, which
                    // declares no exceptions.
                    throw new RuntimeException(e);
                }
            default:
                String prefix = (String) context;
                String name = (String) o;
                // The cut point comes from the prefix, not the name: with prefix "a.b.C",
                // lastIndexOf gives 3, so substring(4) is taken from name. A prefix with no dot
                // gives -1 + 1 = 0 and returns the whole name.
                return name.substring(prefix.lastIndexOf(".") + 1);
        }
    }

}
