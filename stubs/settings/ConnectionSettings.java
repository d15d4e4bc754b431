// Stand-in for the QUIC engine's connection settings (a marker here).
package settings;

public interface ConnectionSettings {
}
