/*
 * A single scheduling choice, App, passed to the transport along with frames.
 */
package r4;

public enum Scheduler {
    App
}
