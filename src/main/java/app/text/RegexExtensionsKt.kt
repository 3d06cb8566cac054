/*
 * Adds a lookup of a regex match group by name, which works only when the collection also supports
 * named groups and otherwise throws UnsupportedOperationException.
 */
package app.text

import kotlin.text.MatchNamedGroupCollection

@kotlin.SinceKotlin(version = "1.2")
public fun kotlin.text.MatchGroupCollection.findNamedGroup(name: kotlin.String): kotlin.text.MatchGroup? {
    val collection = this as? MatchNamedGroupCollection
    if (collection != null) {
        return collection.get(name)
    }
    else {
        throw UnsupportedOperationException("Retrieving groups by name is not supported on this platform.")
    }
}
