/*
 * Empty final class; it holds no state and defines no methods.
 */
package com.pririto.custom.social;

public final class SocialUtils {
}
