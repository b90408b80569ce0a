package extractor

// Receives the extracted track: its format, then its samples.
interface ExtractorOutput {
    fun format(mimeType: String)
    fun sample(data: ByteArray)
    fun endTracks()
}
