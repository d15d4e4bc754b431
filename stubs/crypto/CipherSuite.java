// Stand-in for the TLS engine's cipher suite names.
package crypto;

public enum CipherSuite {
    TLS_AES_128_GCM_SHA256
}
