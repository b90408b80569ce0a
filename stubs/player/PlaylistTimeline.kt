// Stand-in for the media player's playlist timeline: a timeline made of child timelines.
package player

class PlaylistTimeline(val timelines: Array<Timeline>) :
    Timeline(timelines.fold(emptyMap<Any?, Long>()) { all, t -> all + t.periodPositionsUs })
