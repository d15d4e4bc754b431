/*
 * Checks the certificate chain in both directions in the same way. It looks only at the first
 * certificate, runs PeerCertificate's check on it, extracts the peer key and compares those bytes
 * with the expected PeerId.
 */
package tls;

import core.PeerId;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a libp2p certificate only when it passes the check and carries the expected peer's key.
 */
public final class PeerTrustManager implements X509TrustManager {
    public final PeerId expected;

    public PeerTrustManager(PeerId expected) {
        this.expected = expected;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        check(chain[0]);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        check(chain[0]);
    }

    private void check(X509Certificate cert) throws CertificateException {
        byte[] key;
        // Any failure from checking or extracting becomes a CertificateException with the same
        // message, so the TLS layer sees one exception type.
        try {
            PeerCertificate.checkCertificate(cert);
            key = PeerCertificate.extractPeerKey(cert).bytes;
        } catch (Exception e) {
            throw new CertificateException(e.getMessage(), e);
        }
        // Arrays.equals compares contents, so the key passes when it matches byte for byte,
        // regardless of which array holds it.
        if (!Arrays.equals(key, expected.bytes)) {
            throw new CertificateException("unexpected peer");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // No issuers are advertised, because acceptance here depends on the peer key and not on a
        // CA.
        return new X509Certificate[0];
    }
}
