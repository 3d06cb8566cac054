/*
 * Declares an empty final class with no fields or methods.
 */
package com.pririto.custom.card;

public final class CardPlaceholderFive {}
