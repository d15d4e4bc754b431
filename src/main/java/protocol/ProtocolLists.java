/*
 * Two fixed, unmodifiable protocol lists, primary and secondary, with one entry each.
 */
package protocol;

import java.util.List;

public final class ProtocolLists {
    public static final List<String> primary = List.of("libp2p");
    public static final List<String> secondary = List.of("h2");
}
