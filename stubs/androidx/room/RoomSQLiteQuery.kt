// Stand-in name for androidx.room.RoomSQLiteQuery (AAR-only): the project's BoundQuery holds the same typed argument slots.
package androidx.room

typealias RoomSQLiteQuery = db.BoundQuery
