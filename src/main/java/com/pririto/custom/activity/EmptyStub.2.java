package com.pririto.custom.activity;

/**
 * Declares no members; final so it cannot be subclassed.
 */
public final class EmptyStub {
}
