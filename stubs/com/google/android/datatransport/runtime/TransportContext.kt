// Stand-in for com.google.android.datatransport.runtime.TransportContext (AAR-only): a type only.
package com.google.android.datatransport.runtime

class TransportContext
