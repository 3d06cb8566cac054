/*
 * Declares a final class in the product package that has no members.
 */
package com.pririto.custom.product;

public final class ProductUtils {
}
