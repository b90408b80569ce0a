package webvtt

/**
 * One "::cue" rule: its selector targets and the properties it sets (-1 = unset).
 */
class CssStyle {
    var targetId = ""
    var targetTag = ""
    var targetVoice = ""
    var targetClasses: Set<String> = emptySet()
    var fontFamily: String? = null
    var hasFontColor = false
    var hasBackgroundColor = false
    var combineUpright = false
    var fontColor = 0
    var backgroundColor = 0
    var linethrough = -1
    var underline = -1
    var bold = -1
    var italic = -1
    var fontSizeUnit = -1
    var rubyPosition = -1
    var fontSize = 0f
}
