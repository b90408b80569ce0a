// Stand-in name for the host SDK's crash guard.
package shield

typealias CrashShield = safety.CrashGuard
