/*
 * An empty final class that declares no fields or methods.
 */
package com.pririto.custom.util;

public final class PlaceholderOne {
}
