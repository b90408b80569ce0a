package android.support.v4.media.session

object a_2 {

    fun r(sb: StringBuilder, o: Any?, s: String?): String {
        return sb.append(o).append(s).toString()
    }

    // Takes a result that is not needed.
    fun z(o: Any?) {}
}
