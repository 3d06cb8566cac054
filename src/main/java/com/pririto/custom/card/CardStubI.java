/*
 * Declares an empty final class with no fields, constructors or methods of its own.
 */
package com.pririto.custom.card;

public final class CardStubI {
}
