// Stand-in for the media player's analytics listener.
package stats

interface StatsListener
