package source

/**
 * What a load event reports about the media loaded.
 */
open class LoadData
