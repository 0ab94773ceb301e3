package com.sydavo.core;

/**
 * Holds one value of a model field; get returns null until set is called.
 */
public class HelperGetSet<T> {

    private T m_value;

    public T get() {
        return m_value;
    }

    public void set(T value) {
        m_value = value;
    }
}
