// Stand-in for the media player's decoder counters (used as a lock).
package player

class DecoderStats
