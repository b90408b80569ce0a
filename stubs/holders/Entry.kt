// Stand-in for an entry holding one value.
package holders

class Entry(val value: Any?)
