package analytics;

import android.preference.PreferenceManager;

import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import sdk.SdkSettings;

public abstract class AnalyticsUserIdStore {
    public static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public static String userId;
    public static volatile boolean userIdLoaded;

    /**
     * Double-checked load: the volatile flag skips the lock once loaded. It is rechecked under the
     * write lock so preferences are read at most once. userId stays null when the key is absent.
     */
    public static void loadUserId() {
        if (userIdLoaded) {
            return;
        }
        ReentrantReadWriteLock readWriteLock = lock;
        readWriteLock.writeLock().lock();
        try {
            if (!userIdLoaded) {
                userId = PreferenceManager.getDefaultSharedPreferences(SdkSettings.getContext()).getString("com.facebook.appevents.AnalyticsUserIDStore.userID", null);
                userIdLoaded = true;
            }
            readWriteLock.writeLock().unlock();
        } catch (Throwable e) {
            lock.writeLock().unlock();
            throw e;
        }
    }

    public static final void enqueueRequest(String value) {
        // The id is loaded before queueing so the task runs after it is in memory.
        if (!userIdLoaded) {
            loadUserId();
        }
        // The executor is created lazily; if it is still null after initializing, this throws
        // IllegalStateException.
        if (AppEventsExecutor.getExecutor() == null) {
            AppEventsInitializer.initialize();
        }
        Executor executor = AppEventsExecutor.getExecutor();
        if (executor == null) {
            throw new IllegalStateException("Required value was null.");
        }
        executor.execute(new UserIdTask(value, 0));
    }
}
