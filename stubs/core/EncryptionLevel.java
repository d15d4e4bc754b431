// Replacement of kwik's encryption levels under the name used here; kwik's level of the same name is used.
package core;

public enum EncryptionLevel {
    Initial, App
}
