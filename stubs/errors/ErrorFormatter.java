// Stand-in for the host SDK's error formatter.
package errors;

public final class ErrorFormatter {
    public static Object format(Throwable t) {
        return String.valueOf(t);
    }
}
