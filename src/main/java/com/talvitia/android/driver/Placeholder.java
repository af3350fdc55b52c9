/*
 * Declares an empty package-private class with no members.
 */
package com.talvitia.android.driver;

class Placeholder
{
}
