package renderer

object Capabilities {

    // Each argument holds its own flag bits, so they are combined by OR.
    fun create(format: Int, adaptive: Int, tunneling: Int, hardware: Int): Int {
        return format or adaptive or tunneling or hardware
    }
}
