package webvtt

/**
 * A parsed cue, with the styles defined before it.
 */
class CueInfo(val id: String?, val startTimeUs: Long, val endTimeUs: Long, val text: String, val styles: List<CssStyle>)
