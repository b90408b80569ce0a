// Stand-in for the host SDK's utilities: JSON names to a set, and background work.
package internal;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public final class Utility {
    public static final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Utility");
        thread.setDaemon(true);
        return thread;
    });
    public static volatile Runnable lastBackground;

    public static HashSet<String> toStringSet(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        HashSet<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.getString(i));
        }
        return set;
    }

    public static void runInBackground(Runnable runnable) {
        lastBackground = runnable;
        background.execute(runnable);
    }
}
