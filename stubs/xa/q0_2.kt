// Stand-in for a holder of one value.
package xa

class q0_2(val a: Any?)
