// Stand-in for the host SDK's logger: keeps each formatted line.
package internal;

import java.util.ArrayList;
import java.util.List;

import sdk.LoggingBehavior;

public class Logger {
    public static final Logger helper = new Logger();
    public final List<String> lines = new ArrayList<>();

    public synchronized void log(LoggingBehavior behavior, String tag, String format, Object[] args) {
        lines.add(behavior + " " + tag + String.format(format, args));
    }
}
