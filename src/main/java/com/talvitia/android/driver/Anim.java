/*
 * Declares an empty final class with no members or constructors.
 */
package com.talvitia.android.driver;

public final class Anim {
}
