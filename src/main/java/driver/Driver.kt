package driver

interface Driver {
    fun open(fileName: String): Connection
}
