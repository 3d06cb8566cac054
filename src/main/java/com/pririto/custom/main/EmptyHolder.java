/*
 * Declares a final class with no members, so it holds no state or behavior.
 */
package com.pririto.custom.main;

public final class EmptyHolder {
}
