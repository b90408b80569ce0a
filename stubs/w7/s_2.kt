// Stand-in for a holder of one text.
package w7

class s_2(val a: CharSequence)
