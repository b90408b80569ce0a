package datasource

interface SourceFactory {
    fun createDataSource(): DataReader
}
