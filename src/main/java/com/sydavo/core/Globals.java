/*
 * Holds compile-time build flags; as set, release is on, and debug and alpha are off.
 */
package com.sydavo.core;

/**
 * Package Globals
 */
public class Globals {

    public static final boolean DEFINE_RELEASE    = true;
    public static final boolean DEFINE_DEBUG      = false;

    public static final boolean DEFINE_ALPHA      = false;
}
