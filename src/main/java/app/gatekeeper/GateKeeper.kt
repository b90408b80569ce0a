/*
 * Named boolean flag compared by value: instances are equal only when name and value both match.
 */
package app.gatekeeper

class GateKeeper(val name: String, val value: Boolean) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is GateKeeper) return false

        if (name != other.name) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // Folds the flag in as 1 or 0; a name hash of 5 with true gives 31*5+1 = 156.
        result = 31 * result + if (value) 1 else 0
        return result
    }

    override fun toString(): String {
        return "GateKeeper(name=$name, value=$value)"
    }
}
