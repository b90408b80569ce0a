// Stand-in for androidx.room.RoomDatabase (AAR-only): builds its open helper from a configuration.
package androidx.room

abstract class RoomDatabase {
    abstract fun createOpenHelper(config: DatabaseConfiguration): Any?
}
