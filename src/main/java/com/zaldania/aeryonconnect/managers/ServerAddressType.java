/*
 * Server choices; PreferencesManager stores them by constant name.
 */
package com.zaldania.aeryonconnect.managers;

public enum ServerAddressType
{
    Production, Beta, Development, Custom;

    @Override
    public String toString()
    {
        // Printing a constant gives exactly the string stored in preferences.
        return name();
    }
}
