/*
 * Declares an empty final class with no fields or methods yet.
 */
package com.pririto.custom.util;

public final class ReservedConstants {
}
