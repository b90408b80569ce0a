// Stand-in for an entry holding one value.
package wa

class g_2(val a: Any?)
