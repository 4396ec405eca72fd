// Stand-in for a Play services task: already complete (succeeded or failed); listeners run next
// on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final boolean succeeded;
    private final T result;

    public Task(boolean succeeded, T result) {
        this.succeeded = succeeded;
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (succeeded) new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // The activity is ignored here; the real task drops the listener once that activity stops.
        return addOnCompleteListener(listener);
    }

    public boolean isSuccessful() {
        return succeeded;
    }

    public T getResult() {
        if (!succeeded) throw new IllegalStateException("task failed");
        return result;
    }
}
