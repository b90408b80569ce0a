/*
 * Packages a deferred call and its four captured arguments into a Runnable, so work can be posted
 * and run later. run casts payload, owner, target and extra to the types the branch for type
 * expects and calls it. Types 0 to 7 forward to one existing call each, while 8, 9 and the default
 * run longer logic guarded by CrashGuard. The secondary constructor builds the type 3 case with
 * its arguments in the order that branch reads them.
 */
package androidx.work.impl

import android.content.Context
import android.os.Handler
import androidx.work.Configuration
import androidx.work.impl.model.WorkGenerationalId
import billing.EnumEntriesFactory
import billing.ListenerProxyHandler
import billing.ProductClientWrapper
import billing.ProductType
import billing.SkuClientWrapper
import com.appsflyer.internal.AFd1zSDK
import com.appsflyer.internal.AFj1rSDK
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import events.EventData
import events.EventIndex
import events.EventKey
import events.EventReceiver
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import java.lang.reflect.Proxy
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import ml.ModelRunner
import ml.ModelTask
import org.json.JSONObject
import prediction.FeatureUtils
import prediction.PredictionHistory
import prediction.ViewPredictor
import safety.CrashGuard
import sdk.SdkSettings
import tech.solnovia.sdk.XpointSdk
import util.Utility

/**
 * All five values are fixed at construction. Which of the four arguments plays which role differs
 * by branch, as the casts in run show.
 */
class TypedRunnable(
    @JvmField val payload: Any?,
    @JvmField val owner: Any?,
    @JvmField val target: Any?,
    @JvmField val extra: Any?,
    @JvmField val type: Int
) : Runnable {

    // Runs the deferred call selected by [type] with the captured arguments.
    override fun run() {
        // A mismatched type and argument set fails with ClassCastException only when run executes,
        // not when the instance is built.
        when (type) {
            0 -> Schedulers.scheduleOnAll(
                payload as List<Scheduler>,
                owner as WorkGenerationalId,
                target as Configuration,
                extra as WorkDatabase
            )
            // The event index is unwrapped to its plain index before the receiver is called.
            1 -> (owner as EventReceiver).onEvent(
                (payload as EventIndex).index,
                target as EventKey,
                extra as EventData
            )
            2 -> AFj1rSDK.c(
                payload as AFj1rSDK,
                owner as Context,
                target as Runnable,
                extra as AFd1zSDK
            )
            3 -> UserMetadata.c(
                owner as UserMetadata,
                target as String,
                extra as Map<*, *>,
                payload as List<*>
            )
            4 -> XpointSdk.storeSuitableJurisdictionArea(
                payload as XpointSdk,
                owner as String,
                target as String?,
                extra as AtomicReference<*>
            )
            5 -> FlutterFirebaseCorePlugin.k(
                payload as FlutterFirebaseCorePlugin,
                owner as GeneratedAndroidFirebaseCore.CoreFirebaseOptions,
                target as String,
                extra as TaskCompletionSource<*>
            )
            6 -> FlutterFirebaseCrashlyticsPlugin.i(
                payload as FlutterFirebaseCrashlyticsPlugin,
                owner as Map<*, *>,
                target as Handler,
                extra as TaskCompletionSource<*>
            )
            7 -> DefaultScheduler.b(
                payload as DefaultScheduler,
                owner as TransportContext,
                target as TransportScheduleCallback,
                extra as EventInternal
            )
            // Type 8 queries SKU details for the given ids through a reflectively called client,
            // passing owner's runnable to a listener proxy. Nothing runs if CrashGuard has
            // disabled SkuClientWrapper.
            8 -> {
                val wrapper = payload as SkuClientWrapper
                val runnable = owner as Runnable
                val skuType = target as ProductType
                val skuIds = extra as ArrayList<*>
                if (!CrashGuard.isDisabled(SkuClientWrapper::class.java)) {
                    try {
                        // A dynamic proxy implements the wrapper's listener interface, so every
                        // call made on it goes to ListenerProxyHandler together with the wrapper
                        // and the runnable.
                        val sku_productDetails = Proxy.newProxyInstance(
                            wrapper.listenerClass.classLoader, arrayOf(wrapper.listenerClass),
                            ListenerProxyHandler(wrapper, runnable)
                        )
                        val params = wrapper.paramsFactory.create(skuType, skuIds)
                        var client: Any? = null
                        // If the wrapper is disabled or reading client throws, client stays null
                        // and the query is still invoked with a null receiver. The read error is
                        // reported against the wrapper itself.
                        if (!CrashGuard.isDisabled(wrapper)) {
                            try {
                                client = wrapper.client
                            } catch (th: Throwable) {
                                CrashGuard.handleThrowable(wrapper, th)
                            }
                        }
                        EnumEntriesFactory.invokeMethod(
                            wrapper.clientClass,
                            wrapper.queryMethod,
                            client,
                            params,
                            sku_productDetails
                        )
                    } catch (th: Throwable) {
                        // Any failure in the whole query is reported against the SkuClientWrapper
                        // class instead of propagating.
                        CrashGuard.handleThrowable(SkuClientWrapper::class.java, th)
                    }
                }
            }
            // Type 9 matches type 8 but for ProductClientWrapper. Its params come from
            // createParams, and the query is skipped when they are null.
            9 -> {
                val wrapper = payload as ProductClientWrapper
                val runnable = owner as Runnable
                val productType = target as ProductType
                val productIds = extra as ArrayList<*>
                if (!CrashGuard.isDisabled(ProductClientWrapper::class.java)) {
                    try {
                        val sku_productDetails = Proxy.newProxyInstance(
                            wrapper.listenerClass.classLoader, arrayOf(wrapper.listenerClass),
                            ListenerProxyHandler(wrapper, runnable)
                        )
                        val params = wrapper.createParams(productType, productIds)
                        if (params != null) {
                            var client: Any? = null
                            if (!CrashGuard.isDisabled(wrapper)) {
                                try {
                                    client = wrapper.client
                                } catch (th: Throwable) {
                                    CrashGuard.handleThrowable(wrapper, th)
                                }
                            }
                            EnumEntriesFactory.invokeMethod(
                                wrapper.clientClass,
                                wrapper.queryMethod,
                                client,
                                params,
                                sku_productDetails
                            )
                        }
                    } catch (th: Throwable) {
                        CrashGuard.handleThrowable(ProductClientWrapper::class.java, th)
                    }
                }
            }
            else -> {
                // The default branch predicts an app event for a view from its JSON data, its
                // button text and the predictor's screen name, and records the result under
                // pathId.
                val viewData = payload as JSONObject
                val buttonText = owner as String
                val predictor = target as ViewPredictor
                val pathId = extra as String
                if (!CrashGuard.isDisabled(ViewPredictor::class.java)) {
                    try {
                        try {
                            // The app name is lowercased in the default locale. A missing
                            // application context throws here and, like any prediction Exception,
                            // is caught by the inner handler and ignored.
                            val appName =
                                Utility.getAppName(SdkSettings.applicationContext()!!).lowercase(Locale.getDefault())
                            val denseFeatures = FeatureUtils.denseFeatures(appName, viewData)
                            val textFeature = FeatureUtils.textFeature(buttonText, predictor.screenName, appName)
                            // Without dense features no prediction is attempted.
                            if (denseFeatures != null) {
                                val predictions = ModelRunner.predict(
                                    ModelTask.MTML_APP_EVENT_PREDICTION,
                                    arrayOf(denseFeatures),
                                    arrayOf(textFeature)
                                )
                                if (predictions != null) {
                                    // Only the first prediction is used. It is always recorded for
                                    // pathId but applied only when it is not "other", so "other"
                                    // is remembered yet changes nothing further.
                                    val prediction = predictions[0]
                                    PredictionHistory.add(pathId, prediction)
                                    if (prediction != "other") {
                                        FeatureUtils.applyPrediction(prediction, buttonText, denseFeatures)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // prediction failures are ignored
                        }
                    } catch (th: Throwable) {
                        // Throwables that are not Exceptions, such as an Error, reach this outer
                        // handler and are reported against ViewPredictor.
                        CrashGuard.handleThrowable(ViewPredictor::class.java, th)
                    }
                }
            }
        }
    }

    /**
     * Maps values to payload, userMetadata to owner, key to target and value to extra with type 3,
     * the order that branch casts them in.
     */
    constructor(userMetadata: UserMetadata, key: String, value: Map<*, *>, values: List<Any>) :
            this(values, userMetadata, key, value, 3)
}
