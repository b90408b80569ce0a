// Stand-in for a holder of one text.
package holders

class TextHolder(val text: CharSequence)
