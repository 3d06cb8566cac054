/*
 * Declares a final class with no fields or methods.
 */
package com.pririto.custom.social;

public final class SocialUtils2 {
}
