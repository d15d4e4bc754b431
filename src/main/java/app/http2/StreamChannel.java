/*
 * Lets connection state wake a stream without knowing its concrete type.
 */
package app.http2;

public interface StreamChannel {
    /**
     * Schedules the stream's sending again, as after its window or the budget was raised.
     */
    void sendSettings();
}
