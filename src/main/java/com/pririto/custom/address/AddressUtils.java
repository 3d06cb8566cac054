/*
 * Empty final class in the address package; it declares no fields or methods.
 */
package com.pririto.custom.address;

public final class AddressUtils {
}
