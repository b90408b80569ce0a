// Stand-in for the media player's per-source snapshot.
package player

class SourceSnapshot(var timeline: Timeline?)
