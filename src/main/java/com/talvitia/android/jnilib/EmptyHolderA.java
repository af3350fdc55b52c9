/*
 * Declares a final class with no fields and only a no-argument constructor.
 */
package com.talvitia.android.jnilib;

public final class EmptyHolderA {
    public EmptyHolderA() {
        super();
    }
}
