/*
 * An empty final class with no members.
 */
package com.pririto.custom.edit;

public final class EditUtils {
}
