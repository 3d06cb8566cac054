/*
 * Declares an empty final class carrying no fields, methods or state.
 */
package com.pririto.custom.activity;

public final class PlainStub {}
