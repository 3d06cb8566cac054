/*
 * Declares a final class that holds no fields or methods.
 */
package com.pririto.custom.card;

public final class CardUtils {
}
