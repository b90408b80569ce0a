// Stand-in for the work library's start/stop token of one work run.
package androidx.work.impl

class StartStopToken(val workSpecId: String)
