// Stand-in for com.google.android.datatransport.runtime.EventInternal (AAR-only): a type only.
package com.google.android.datatransport.runtime

class EventInternal
