/*
 * Declares a final class in the collage package with no members.
 */
package com.pririto.custom.collage;

public final class CollageUtils {
}
