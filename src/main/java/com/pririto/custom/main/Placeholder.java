/*
 * An empty final class with no members, so it cannot be subclassed.
 */
package com.pririto.custom.main;

public final class Placeholder {
}
