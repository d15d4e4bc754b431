/*
 * Creates streams and reports an int priority.
 */
package streams;

public interface StreamFactory {

    Stream createStream();

    int getPriority();
}
