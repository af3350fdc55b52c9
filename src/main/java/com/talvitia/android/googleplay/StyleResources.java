package com.talvitia.android.googleplay;

/**
 * Static Android resource constants compiled in the resources.  Fixed once built.
 */
public final class StyleResources {
}
