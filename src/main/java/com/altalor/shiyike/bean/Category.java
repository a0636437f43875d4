/*
 * Empty class with no fields or methods.
 */
package com.altalor.shiyike.bean;

public class Category {
}
