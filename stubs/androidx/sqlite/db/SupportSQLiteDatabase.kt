// Stand-in for androidx.sqlite.db.SupportSQLiteDatabase (AAR-only): a type only.
package androidx.sqlite.db

interface SupportSQLiteDatabase
