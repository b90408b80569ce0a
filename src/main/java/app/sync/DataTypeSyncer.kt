package app.sync

/** One data type's upload step. */
typealias DataTypeSyncer = ConnectionOpener
