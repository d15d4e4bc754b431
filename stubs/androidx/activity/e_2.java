// Replacement for a hostname verifier class of the app's shrunk build: libp2p certificates name no host.
package androidx.activity;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class e_2 implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
