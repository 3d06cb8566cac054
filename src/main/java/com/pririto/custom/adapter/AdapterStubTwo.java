/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.pririto.custom.adapter;

public final class AdapterStubTwo {
}
