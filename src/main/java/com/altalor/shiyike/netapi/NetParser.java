/*
 * Declares an empty public class with no fields or methods.
 */
package com.altalor.shiyike.netapi;

public class NetParser{
}
