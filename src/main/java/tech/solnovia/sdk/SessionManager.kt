package tech.solnovia.sdk

import app.storage.AtomicMapState
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the session state per key; [sessionMap] holds the same sessions by id.
 */
class SessionManager(private val create: (SessionKey) -> CheckSession) {
    private val sessions = ConcurrentHashMap<SessionKey, CheckSession>()
    val sessionMap = AtomicMapState<String, CheckSession>()

    fun sessionFor(key: SessionKey): CheckSession =
        sessions.computeIfAbsent(key) { create(it).also { session -> sessionMap.putEntry(session.checkUuid, session) } }

    fun getSession(key: SessionKey): CheckSession = sessionFor(key)

    /** Detaches the session from its key, so the next lookup makes a new one. */
    fun storeSession(session: CheckSession) {
        sessions.remove(session.sessionKey, session)
        sessionMap.removeKey(session.checkUuid)
    }

    fun removeSession(session: CheckSession) {
        session.stop()
        storeSession(session)
    }

    fun getSessions(): List<CheckSession> = sessions.values.toList()
}
