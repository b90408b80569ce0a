// Stand-in for Google Play services' TaskCompletionSource (AAR only): completes its task once.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {
    private final SourceTask<TResult> task = new SourceTask<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        if (!trySetResult(result)) throw new IllegalStateException("Task is already complete");
    }

    public boolean trySetResult(TResult result) {
        return task.complete(result, null);
    }

    public void setException(Exception e) {
        if (!task.complete(null, e)) throw new IllegalStateException("Task is already complete");
    }

    // Listeners run on the completing thread, or at once when added to a completed task.
    private static final class SourceTask<T> extends Task<T> {
        /**
         * Play services' own tasks run listeners that are added without an executor on the main
         * thread, not on the completing thread.
         */
        private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
        private boolean complete;
        private T result;
        private Exception exception;

        boolean complete(T value, Exception e) {
            List<OnCompleteListener<T>> toRun;
            synchronized (this) {
                if (complete) return false;
                complete = true;
                result = value;
                exception = e;
                toRun = new ArrayList<>(listeners);
                listeners.clear();
            }
            for (OnCompleteListener<T> l : toRun) l.onComplete(this);
            return true;
        }

        @Override public synchronized boolean isComplete() { return complete; }

        @Override public synchronized boolean isSuccessful() { return complete && exception == null; }

        /**
         * This is always false, while real tasks can be cancelled through a CancellationToken.
         */
        @Override public boolean isCanceled() { return false; }

        @Override public synchronized T getResult() {
            if (!complete) throw new IllegalStateException("Task is not yet complete");
            // The failure is wrapped in a plain RuntimeException, while Play services throws
            // RuntimeExecutionException.
            if (exception != null) throw new RuntimeException(exception);
            return result;
        }

        @Override public synchronized Exception getException() { return exception; }

        @Override public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            return addOnCompleteListener(t -> { if (t.isSuccessful()) listener.onSuccess(t.getResult()); });
        }

        @Override public Task<T> addOnFailureListener(OnFailureListener listener) {
            return addOnCompleteListener(t -> { if (t.getException() != null) listener.onFailure(t.getException()); });
        }

        @Override public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            synchronized (this) {
                if (!complete) {
                    listeners.add(listener);
                    return this;
                }
            }
            listener.onComplete(this);
            return this;
        }
    }
}
