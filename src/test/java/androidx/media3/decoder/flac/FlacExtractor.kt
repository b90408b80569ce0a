package androidx.media3.decoder.flac

// Test fake of the optional FLAC extractor.
class FlacExtractor(val flags: Int) : extractor.Extractor
