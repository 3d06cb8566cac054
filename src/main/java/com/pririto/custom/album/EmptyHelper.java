/*
 * Declares a final class with no members.
 */
package com.pririto.custom.album;

public final class EmptyHelper {}
