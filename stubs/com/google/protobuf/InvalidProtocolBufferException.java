// Replacement of protobuf's InvalidProtocolBufferException.
package com.google.protobuf;

import java.io.IOException;

/**
 * Only the message constructor; protobuf's version also offers unfinished-message accessors.
 */
public class InvalidProtocolBufferException extends IOException {

    public InvalidProtocolBufferException(String message) {
        super(message);
    }
}
