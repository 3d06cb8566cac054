/*
 * Declares a final class in the push package that has no members.
 */
package com.pririto.custom.push;

public final class PushUtils {
}
