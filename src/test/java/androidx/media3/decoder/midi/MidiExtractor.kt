package androidx.media3.decoder.midi

// Test fake of the optional MIDI extractor.
class MidiExtractor : extractor.Extractor
