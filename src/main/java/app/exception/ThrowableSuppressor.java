/*
 * Attaches one throwable to another as a suppressed exception by calling Throwable.addSuppressed
 * through reflection, and also hands out a new DefaultStrategy. The nested holder looks the method
 * up once, when its static field is first read, by scanning Throwable's public methods for an
 * addSuppressed that takes exactly one Throwable. addSuppressed calls that cached Method and does
 * nothing when it was not found.
 */
package app.exception;

import checks.Checks;

import java.lang.reflect.Method;

import strategy.DefaultStrategy;
import strategy.Strategy;

public class ThrowableSuppressor {
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Method method = ThrowableSuppressor.SuppressedMethodHolder.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // Whatever the reflective call throws is rethrown as it is, including an
            // InvocationTargetException that wraps the real cause, and it is not declared.
            throw sneakyThrow(thrown);
        }
    }

    public Strategy createStrategy() {
        return new DefaultStrategy();
    }

    // Rethrows the given throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked at run time, so a checked throwable leaves the
        // method without being wrapped.
        throw (T) thrown;
    }

    public static final class SuppressedMethodHolder {
        public static final Method addSuppressedMethod;

        static {
            Method method;
            Method[] throwableMethods = Throwable.class.getMethods();
            int length = throwableMethods.length;
            int index = 0;
            // A linear scan of the public methods; method ends as null only when the index runs
            // past the end without a match.
            while (true) {
                if (index >= length) {
                    method = null;
                    break;
                }
                method = throwableMethods[index];
                if (Checks.areEqual(method.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    if (parameterTypes.length == 1 && Checks.areEqual(parameterTypes[0],
                            Throwable.class))
                        break;
                }
                index++;
            }
            addSuppressedMethod = method;
            int length2 = throwableMethods.length;
            int getterIndex = 0;
            while (getterIndex < length2 && !Checks.areEqual(throwableMethods[getterIndex].getName(), "getSuppressed")) {
                getterIndex++;
            }
        }
    }
}
