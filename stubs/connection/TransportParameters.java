// Stand-in for the QUIC client engine's transport parameters.
package connection;

public class TransportParameters {
}
