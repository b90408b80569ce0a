package androidx.room

/**
 * Holds a statement wrapper built from the bind callback.
 */
class RoomRawQuery(sql: String, onBindStatement: SelectorFunction) {
  /**
   * The wrapper is built with kind 2; the sql argument is not stored.
   */
  @JvmField
  val bindingFunction: SelectorFunction = SelectorFunction(onBindStatement, 2)
}
