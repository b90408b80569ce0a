/*
 * Supplies one process-wide SDK object, built lazily on first request from the service registry,
 * plus static settings shared by every caller. Host lookup runs the inherited lookup inside
 * runBlocking on the calling thread and turns any failure into a fixed fallback string. The
 * jurisdiction-area call hands its work to a new thread through a companion method, waits for it,
 * and gets the answer back in an AtomicReference.
 */
package tech.solnovia.sdk

import app.logging.CompositeLoggers
import app.logging.TaggedLogger
import co.touchlab.kermit.Severity
import app.strings.StringTable
import app.strings.StringDecoder
import app.sync.CheckEnvironment
import app.sync.SdkComponent
import app.sync.ServiceRegistry
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking

class XpointSdk(services: CheckEnvironment, privateServices: SdkComponent) :
    XpointSdkImpl(services, privateServices) {

    companion object : TaggedLogger() {
        @Volatile
        internal var googleCloudProjectNumber: Long = 0L

        private val instance: Lazy<XpointSdk> =
            lazy {
                // The registry instance must already be set when the first accessor runs;
                // otherwise !! throws NullPointerException, and because the lazy value stays
                // uninitialized, the next access tries again.
                val registry = ServiceRegistry.instance!!
                XpointSdk(ServiceRegistry.services, registry)
            }

        @JvmStatic
        val apiInstance: XpointSdkApi
            get() = getInstance()

        /**
         * This locks on the companion, but the lazy value is thread-safe on its own, so
         * getInstanceUnsafe returns the same object without that lock.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): XpointSdk = instance.value

        internal fun getInstanceUnsafe(): XpointSdk = instance.value

        // Null while no instance was made, so nothing creates one by asking
        @get:JvmName("instanceOrNull")
        internal val instanceUnsafe: XpointSdk?
            get() = if (instance.isInitialized()) instance.value else null

        @JvmStatic
        fun enableTimeouts() {
        }

        // Body of suitableJurisdictionAreaTC's thread.
        @JvmStatic
        fun storeSuitableJurisdictionArea(sdk: XpointSdk, clientKey: String, clientBrand: String?, result: AtomicReference<*>) {
            // The star-projected parameter cannot accept a value directly, so it is cast to a
            // reference that takes any value.
            @Suppress("UNCHECKED_CAST")
            (result as AtomicReference<Any?>).set(sdk.suitableJurisdictionArea(clientKey, clientBrand))
        }

        @JvmStatic
        fun setLoggingSeverity(severity: Severity) {
            // This applies to later log calls that go through this shared writer.
            CompositeLoggers.writer.minLevel.set(severity)
        }
    }

    // Falls back to fixed strings when the lookup fails.
    override fun host(clientKey: String): String {
        // The timeout branch comes before the Throwable branch, so a timeout gets its own fallback
        // string, and any other error, including other cancellations, gets the second one.
        return try {
            runBlocking {
                super.host(clientKey)
            }
        } catch (e: TimeoutCancellationException) {
            StringDecoder.decode(-11118793090684L, StringTable.strings)
        } catch (e: Throwable) {
            StringDecoder.decode(-11243347142268L, StringTable.strings)
        }
    }

    fun setGoogleCloudProjectNumber(googleCloudProjectNumber: Long) {
        // This writes the companion field, so the number is shared by every instance and @Volatile
        // makes it visible across threads.
        Companion.googleCloudProjectNumber = googleCloudProjectNumber
    }

    @Throws(InterruptedException::class)
    fun suitableJurisdictionAreaTC(
        clientKey: String,
        clientBrand: String?
    ): XpointSdkApi.JurisdictionAreas? {
        val result = AtomicReference<XpointSdkApi.JurisdictionAreas?>(null)
        val thread = Thread { storeSuitableJurisdictionArea(this, clientKey, clientBrand, result) }
        thread.start()
        // join blocks the caller until the worker ends, and the start/join ordering makes the
        // worker's set visible to the get below; interrupting the caller raises the declared
        // InterruptedException.
        thread.join()
        // The result is null if the worker stored null or threw before storing, since the
        // reference starts at null.
        return result.get()
    }
}
