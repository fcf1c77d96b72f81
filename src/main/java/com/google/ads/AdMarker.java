/*
 * Declares an empty public class with no fields or methods.
 */
package com.google.ads;

public class AdMarker {}
