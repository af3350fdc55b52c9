/*
 * A class with no fields or methods; its instances carry no state.
 */
package com.talvitia.android.jnilib;

class EmptyHolder
{
}
