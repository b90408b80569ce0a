// Stand-in for Google Play services' CancellationToken (AAR only); the SDK passes only null.
package com.google.android.gms.tasks;

public abstract class CancellationToken {
}
