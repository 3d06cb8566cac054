/*
 * Declares a final, empty class with no fields or methods.
 */
package com.pririto.custom.article;

public final class ArticleUtils {
}
