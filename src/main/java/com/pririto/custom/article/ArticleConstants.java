/*
 * Declares an empty, non-subclassable class with no members.
 */
package com.pririto.custom.article;

public final class ArticleConstants {
}
