// Stand-in for the media player's period id; an ad group index of -1 means not an ad.
package player

data class PeriodId(val periodUid: Any?, val adGroupIndex: Int = -1) {
    fun isAd(): Boolean = adGroupIndex != -1
}
