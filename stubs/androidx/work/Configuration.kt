// Stand-in for androidx.work.Configuration (AAR-only): a type only.
package androidx.work

class Configuration
