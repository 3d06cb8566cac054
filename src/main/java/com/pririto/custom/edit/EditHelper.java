/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.pririto.custom.edit;

public final class EditHelper {

}
