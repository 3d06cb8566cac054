/*
 * Declares an empty final class with no fields or methods.
 */
package com.pririto.custom.ecard;

public final class EcardStub {
}
