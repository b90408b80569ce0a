package androidx.room

/**
 * Holds a statement wrapper built from the bind callback.
 */
class a1_2(sql: String, onBindStatement: i0_2) {
  /**
   * The wrapper is built with kind 2; the sql argument is not stored.
   */
  @JvmField
  val a: i0_2 = i0_2(onBindStatement, 2)
}
