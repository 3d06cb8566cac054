package com.pririto.custom.book;

/**
 * Reply of showmakeworktip (TemplateApiService.showMakeWorkTip). Nothing reads a field of it
 * yet, so it declares none.
 */
public class ProductInfo {
}
