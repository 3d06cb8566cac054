/*
 * Empty final class with no fields, methods or constructors.
 */
package com.pririto.custom.account;

public final class AccountUtils2 {
}
