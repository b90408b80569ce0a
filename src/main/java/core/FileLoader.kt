package core

import okio.Path

// Reads stored files from one directory.
class FileLoader(val store: Storage) {
    class Storage(var directory: Path)
}
