/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.pririto.custom.account;

public final class AccountUtils {
}
