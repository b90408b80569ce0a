// Stand-in for androidx.room.DatabaseConfiguration (AAR-only).
package androidx.room

class DatabaseConfiguration(@JvmField val name: String?)
