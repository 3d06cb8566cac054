/*
 * Declares an empty final class with no fields and no methods.
 */
package com.pririto.custom.activity;

public final class HollowStub {}
