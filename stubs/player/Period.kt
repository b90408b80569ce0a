// Stand-in for the media player's period holder.
package player

class Period {
    var positionInWindowUs: Long = 0L
}
