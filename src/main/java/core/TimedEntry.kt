package core

// A named entry that expires at expiresAt (epoch ms).
class TimedEntry(val name: String, val expiresAt: Long)
