/*
 * Pairs a cursor column name with its integer index.
 */
package com.pririto.custom.mv

data class AudioColumn (val name: String, val index: Int)
