/*
 * Final class that declares no fields, constructors or methods.
 */
package com.pririto.custom.article;

public final class ArticleHolder {
}
