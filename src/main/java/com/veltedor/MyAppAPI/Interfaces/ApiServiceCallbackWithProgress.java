/*
 * Adds an overridable no-op progress hook, given a percent, to single-result callbacks.
 */
package com.veltedor.MyAppAPI.Interfaces;

public abstract class ApiServiceCallbackWithProgress<T> extends ApiServiceCallback<T> {
    public void progress(int percent) { }
}
