/*
 * Declares a final class in the order package that has no members.
 */
package com.pririto.custom.order;

public final class OrderUtils {
}
