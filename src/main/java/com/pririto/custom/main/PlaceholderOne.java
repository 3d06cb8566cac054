/*
 * Declares an empty final class with no fields or methods.
 */
package com.pririto.custom.main;

public final class PlaceholderOne {

}
