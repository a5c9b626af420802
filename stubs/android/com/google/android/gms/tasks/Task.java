// Stand-in for Google Play services' Task: here always an already finished task, holding either
// its result or the exception it failed with.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception failure;

    /** A finished task: failure null means it succeeded with result. */
    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    /**
     * The result, or the failure thrown as exceptionType when it is one; any other failure is
     * wrapped in a RuntimeException (the real Task throws RuntimeExecutionException).
     */
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (failure == null) {
            return result;
        }
        if (exceptionType.isInstance(failure)) {
            throw exceptionType.cast(failure);
        }
        throw new RuntimeException(failure);
    }
}
