package progression;

import kotlin.internal.ProgressionUtilKt;

public final class ProgressionUtil {

    private ProgressionUtil() {
    }

    /**
     * The last value reached from start in whole steps without passing end.
     */
    public static int lastElement(int start, int end, int step) {
        return ProgressionUtilKt.getProgressionLastElement(start, end, step);
    }
}
