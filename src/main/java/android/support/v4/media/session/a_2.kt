package android.support.v4.media.session

object a_2 {
    @JvmStatic
    fun r(builder: StringBuilder, value: Any?, suffix: String): String = builder.append(value).append(suffix).toString()

    @JvmStatic
    fun z(value: Any?) {
    }
}
