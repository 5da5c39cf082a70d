/*
 * Declares an empty factory class with no members or behaviour.
 */
package com.zaldania.aeryonconnect.viewmodels;

public class FlyerSourceListViewModelFactory
{
}
