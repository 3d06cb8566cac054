/*
 * Declares an empty final class with no members or behavior at all.
 */
package com.pririto.custom.activity;

public final class BlankStub {}
