/*
 * A session handle that builds its periodic checker from the services in its component and its
 * lite checker as a new SessionChecker. The other constructor arguments go to AbstractSdkSession.
 */
package tech.solnovia.sdk

import app.sync.Checker
import app.sync.ClientConfigService
import app.sync.Services
import app.sync.SessionServices
import app.sync.StateRepository

/**
 * The session handle the API gives out.
 */
class ManagedSession(
    key: SessionKey,
    private val component: SessionServices,
    checker: Checker,
    clientConfigService: ClientConfigService,
    listener: StateRepository,
    services: Services,
    sessionManager: SessionManager,
) : AbstractSdkSession(key, checker, clientConfigService, listener, services, sessionManager) {

    /**
     * Each call builds a new WageringPeriodicChecker; the arguments are passed by position, so
     * their order must match that constructor's parameters.
     */
    override fun periodicChecker(): XpointSdkApi.PeriodicChecker = WageringPeriodicChecker(
        key,
        component.actionExecutor,
        component.actionScheduler,
        component.apiInteractionScope,
        component.checkRunner,
        component.clientConfigService,
        component.eventHandler,
        component.lastNetworkState,
        component.listener,
        component.metricSender,
        component.environment,
        component.sessionManager,
        component.sharedNetworkState,
        component.tracer,
    )

    /**
     * Returns a new lite checker on every call.
     */
    override fun checkerLite(): XpointSdkApi.Checker = SessionChecker(lite = true)
}
