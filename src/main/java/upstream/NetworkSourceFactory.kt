/*
 * Creates a new DataReader each time createDataSource is called.
 */
package upstream

import datasource.DataReader

interface NetworkSourceFactory {
    fun createDataSource(): DataReader
}
