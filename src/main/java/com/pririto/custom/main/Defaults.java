/*
 * Declares a final class with no fields, methods or constructors.
 */
package com.pririto.custom.main;

public final class Defaults {
}
