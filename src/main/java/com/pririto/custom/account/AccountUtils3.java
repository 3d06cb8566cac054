/*
 * Declares an empty final class, so it adds no fields or behavior.
 */
package com.pririto.custom.account;

public final class AccountUtils3 {
}
