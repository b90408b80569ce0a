/*
 * An empty class with no members, passed to PlaybackListener.onScopeChanged.
 */
package playback

class ApiScope
