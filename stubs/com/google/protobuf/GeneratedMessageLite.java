// Replacement of protobuf-javalite's GeneratedMessageLite with the public builder members the code calls.
package com.google.protobuf;

public abstract class GeneratedMessageLite implements Cloneable {

    public abstract byte[] toByteArray();

    protected GeneratedMessageLite copy() {
        try {
            return (GeneratedMessageLite) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public static class Builder {
        public GeneratedMessageLite instance;
        private boolean built;

        public Builder(GeneratedMessageLite instance) {
            this.instance = instance;
        }

        /**
         * Call before each change: a built instance is copied first, so it stays as built.
         */
        public void copyOnWrite() {
            if (built) {
                instance = instance.copy();
                built = false;
            }
        }

        /**
         * Returns the instance without the check that makes protobuf's build() throw on an
         * uninitialized message.
         */
        public GeneratedMessageLite build() {
            built = true;
            return instance;
        }
    }
}
