// Stand-in for a holder of one value.
package holders

class ValueHolder(val value: Any?)
