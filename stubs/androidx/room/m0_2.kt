// Stand-in for a Room database holder (AAR-only): the opened database.
package androidx.room

import androidx.sqlite.db.SupportSQLiteDatabase

class m0_2 {
    @JvmField var g: SupportSQLiteDatabase? = null
}
