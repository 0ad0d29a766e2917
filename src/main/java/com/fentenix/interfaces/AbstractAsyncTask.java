package com.fentenix.interfaces;

/**
 * Base of the SDK's pay tasks: a preparation step, the background work that reports through a
 * {@link Callback}, and a background hook.
 */
public abstract class AbstractAsyncTask {

    /** Receives the result of a task or of an order request. */
    public interface Callback {
        /**
         * The type of result depends on the task, and receivers cast it.
         */
        void onCallback(Object result);
    }

    /** Runs before the background work; subclasses call super first. The base has nothing to prepare. */
    protected void onPreExecute() {
    }

    /**
     * Does the task's work and hands the outcome to cb.
     */
    protected abstract void runInBackground(Callback cb);

    protected abstract void onBackground();
}
