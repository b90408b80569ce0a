// Stand-in for the analytics SDK's crash guard: an object that threw is disabled from then on.
package safety;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class CrashGuard {
    private static final Set<Object> crashing = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    private CrashGuard() {
    }

    public static boolean isDisabled(Object o) {
        return crashing.contains(o);
    }

    public static void handleThrowable(Object o, Throwable t) {
        crashing.add(o);
    }
}
