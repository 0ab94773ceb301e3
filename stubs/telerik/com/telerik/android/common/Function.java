package com.telerik.android.common;

/**
 * Stand-in for Telerik UI for Android (not served by any registry): keeps what the app sets
 * so that a run can read it back, and draws nothing.
 */
public interface Function<T, R> {

    R apply(T argument);
}
