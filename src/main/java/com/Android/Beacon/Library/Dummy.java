/*
 * Declares an empty public class with no fields or methods.
 */
package com.Android.Beacon.Library;

public class Dummy {

}
