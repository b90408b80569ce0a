package analytics;

import android.view.View;

import androidx.fragment.app.PlayerTimeoutException;

import internal.Utility;

import io.flutter.util.ViewUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

import player.PlayerListener;

import sdk.GraphRequest;
import sdk.HttpMethod;
import sdk.LoggingBehavior;
import sdk.RequestCallback;
import sdk.SdkSettings;

/**
 * taskId selects the behaviour. onStateChanged uses 0 to 8 plus default, createExtractor uses 14
 * plus default, and invoke uses 18 to 28 plus default.
 */
public final class TaskDispatcher implements internal.FeatureCallback, ViewUtils.ViewVisitor, listener.ListenerEvent, plugins.ExtensionConstructorLoader {
    public final int taskId;

    public TaskDispatcher(int taskId) {
        this.taskId = taskId;
    }

    @Override // internal.FeatureCallback
    public void onStateChanged(boolean enabled) {
        // When enabled is false every case returns at once; nothing here ever switches a feature
        // off. Feature cases return early while CrashGuard reports the class disabled, and pass
        // any Throwable to CrashGuard.handle instead of throwing.
        switch (this.taskId) {
            case 0:
                if (enabled) {
                    if (!safety.CrashGuard.isDisabled(filters.EventFilter.class)) {
                        try {
                            filters.EventFilter instance = filters.EventFilter.INSTANCE;
                            if (!safety.CrashGuard.isDisabled(instance)) {
                                try {
                                    internal.AppSettings settings = internal.AppSettingsManager.getSettings(SdkSettings.getAppId(), false);
                                    // A missing settings object or a null name set keeps whatever
                                    // eventNames already held.
                                    if (settings != null) {
                                        HashSet<String> eventNames = Utility.toStringSet(settings.eventFilterConfig);
                                        if (eventNames != null) {
                                            filters.EventFilter.eventNames = eventNames;
                                        }
                                    }
                                } catch (Throwable e) {
                                    safety.CrashGuard.handle(instance, e);
                                }
                            }
                            HashSet<String> names = filters.EventFilter.eventNames;
                            // The filter is switched on only when at least one event name is
                            // known; an empty or null set leaves enabled untouched.
                            if (names != null && !names.isEmpty()) {
                                filters.EventFilter.enabled = true;
                                return;
                            }
                            return;
                        } catch (Throwable e) {
                            safety.CrashGuard.handle(filters.EventFilter.class, e);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 1:
                if (enabled) {
                    if (!safety.CrashGuard.isDisabled(filters.ParameterFilter.class)) {
                        try {
                            filters.ParameterFilter.INSTANCE.load();
                            // enabled is only ever set to true here; an empty parameter list
                            // leaves the previous value.
                            if (!filters.ParameterFilter.parameters.isEmpty()) {
                                filters.ParameterFilter.enabled = true;
                                return;
                            }
                            return;
                        } catch (Throwable e) {
                            safety.CrashGuard.handle(filters.ParameterFilter.class, e);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 2:
                if (enabled) {
                    if (!safety.CrashGuard.isDisabled(filters.RedactionFilter.class)) {
                        try {
                            filters.RedactionFilter.INSTANCE.load();
                            // Unlike the filters above, this one is reset to false when both rule
                            // lists are empty.
                            if (filters.RedactionFilter.primaryRules.isEmpty() && filters.RedactionFilter.secondaryRules.isEmpty()) {
                                filters.RedactionFilter.enabled = false;
                                return;
                            } else {
                                filters.RedactionFilter.enabled = true;
                                return;
                            }
                        } catch (Throwable e) {
                            safety.CrashGuard.handle(filters.RedactionFilter.class, e);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 3:
                if (enabled) {
                    LoggingBehavior behavior = LoggingBehavior.APP_EVENTS;
                    try {
                        // Nothing below declares JSONException; this keeps the catch clause legal.
                        if (false) {
                            throw (JSONException) null;
                        }
                        RequestCallback callback = new RequestCallback(1);
                        // A GET to "<appId>/cloudbridge_settings"; the request is logged before it
                        // is sent.
                        GraphRequest request = new GraphRequest(null, SdkSettings.getAppId().concat("/cloudbridge_settings"), null, HttpMethod.GET, callback);
                        internal.Logger.helper.log(behavior, "h5.c", " \n\nCreating Graph Request: \n=============\n%s\n\n ", new Object[]{request});
                        request.send();
                        return;
                    } catch (JSONException e) {
                        internal.Logger.helper.log(behavior, "h5.c", " \n\nGraph Request Exception: \n=============\n%s\n\n ", new Object[]{errors.ErrorFormatter.format(e)});
                        return;
                    }
                }
                return;
            case 4:
                if (enabled) {
                    if (!safety.CrashGuard.isDisabled(sandbox.TriggerRegistrar.class)) {
                        try {
                            sandbox.TriggerRegistrar.enabled = true;
                            sandbox.TriggerRegistrar.client = new measurement.MeasurementClient(SdkSettings.getContext());
                            StringBuilder sb = new StringBuilder("https://www.");
                            sb.append(SdkSettings.domain);
                            sb.append("/privacy_sandbox/mobile/register/trigger");
                            sandbox.TriggerRegistrar.triggerUrl = sb.toString();
                            return;
                        } catch (Throwable e) {
                            safety.CrashGuard.handle(sandbox.TriggerRegistrar.class, e);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 5:
                if (enabled) {
                    instrument.InstrumentManager.start();
                    return;
                }
                return;
            case 6:
                if (enabled) {
                    AtomicBoolean matchingEnabled = matching.MatchingManager.enabled;
                    if (!safety.CrashGuard.isDisabled(matching.MatchingManager.class)) {
                        try {
                            matching.MatchingManager.enabled.set(true);
                            return;
                        } catch (Throwable e) {
                            safety.CrashGuard.handle(matching.MatchingManager.class, e);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 7:
                if (enabled) {
                    if (!safety.CrashGuard.isDisabled(filters.ProtectedModeManager.class)) {
                        try {
                            // The manager is enabled even when no rules are configured. rules
                            // becomes null for a null or empty config string, and is parsed
                            // otherwise.
                            filters.ProtectedModeManager.enabled = true;
                            filters.ProtectedModeManager instance = filters.ProtectedModeManager.INSTANCE;
                            if (!safety.CrashGuard.isDisabled(instance)) {
                                try {
                                    internal.AppSettings settings = internal.AppSettingsManager.getSettings(SdkSettings.getAppId(), false);
                                    String rulesConfig = settings != null ? settings.rulesConfig : null;
                                    filters.ProtectedModeManager.rules = rulesConfig != null && rulesConfig.length() != 0 ? instance.parseRules(rulesConfig) : null;
                                    return;
                                } catch (Throwable e) {
                                    safety.CrashGuard.handle(instance, e);
                                    return;
                                }
                            }
                            return;
                        } catch (Throwable e) {
                            safety.CrashGuard.handle(filters.ProtectedModeManager.class, e);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 8:
                if (enabled) {
                    if (!safety.CrashGuard.isDisabled(app.events.DeprecatedEventConfig.class)) {
                        try {
                            // enabled is set before loadDeprecatedEvents(), so a throw from it
                            // goes to CrashGuard with the flag already true.
                            app.events.DeprecatedEventConfig.enabled = true;
                            app.events.DeprecatedEventConfig.INSTANCE.loadDeprecatedEvents();
                            return;
                        } catch (Throwable e) {
                            safety.CrashGuard.handle(app.events.DeprecatedEventConfig.class, e);
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                if (enabled) {
                    if (safety.CrashGuard.isDisabled(tracking.TrackingManager.class)) {
                        return;
                    }
                    try {
                        // The work is handed to a background thread; only the scheduling itself is
                        // guarded here.
                        Utility.runInBackground(new tasks.IndexedTask(16));
                        return;
                    } catch (Throwable e) {
                        safety.CrashGuard.handle(tracking.TrackingManager.class, e);
                        return;
                    }
                }
                return;
        }
    }

    @Override // listener.ListenerEvent
    public void invoke(Object listener) {
        switch (this.taskId) {
            case 18:
                ((PlayerListener) listener).onPlayerError(new playback.PlaybackException(2, new PlayerTimeoutException("Player release timed out."), 1003));
                return;
            case 19:
                ((PlayerListener) listener).getClass();
                return;
            case 20:
                ((stats.StatsListener) listener).getClass();
                return;
            case 21:
                ((stats.StatsListener) listener).getClass();
                return;
            case 22:
                ((stats.StatsListener) listener).getClass();
                return;
            case 23:
                ((stats.StatsListener) listener).getClass();
                return;
            case 24:
                ((stats.StatsListener) listener).getClass();
                return;
            case 25:
                ((stats.StatsListener) listener).getClass();
                return;
            case 26:
                ((stats.StatsListener) listener).getClass();
                return;
            case 27:
                ((stats.StatsListener) listener).getClass();
                return;
            case 28:
                ((stats.StatsListener) listener).getClass();
                return;
            default:
                ((stats.StatsListener) listener).getClass();
                return;
        }
    }

    @Override // io.flutter.util.ViewUtils.ViewVisitor
    public boolean run(View view) {
        return ViewUtils.a(view);
    }

    @Override // plugins.ExtensionConstructorLoader
    public Constructor createExtractor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        switch (this.taskId) {
            case 14:
                // The FLAC extractor is only offered when its native library is present.
                Class<?> cls = Class.forName("androidx.media3.decoder.flac.FlacLibrary");
                // Throws ClassNotFoundException when the FLAC classes are absent, and returns null
                // when the library reports itself unavailable. The returned constructor takes one
                // int.
                if (Boolean.TRUE.equals(cls.getMethod("isAvailable", new Class[0]).invoke(cls, new Object[0]))) {
                    return Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(extractor.Extractor.class).getConstructor(Integer.TYPE);
                }
                return null;
            default:
                // The MIDI extractor uses a no-arg constructor; a missing class throws
                // ClassNotFoundException.
                return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(extractor.Extractor.class).getConstructor(new Class[0]);
        }
    }
}
