package source

/**
 * What a load event reports about the load itself.
 */
open class LoadInfo
