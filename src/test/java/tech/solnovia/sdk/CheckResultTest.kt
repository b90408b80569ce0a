/*
 * Checks the small value types around a check result: how errors are formatted into text, what
 * each request type maps to, and the equality and field rules of a few models.
 */
package tech.solnovia.sdk

import app.gatekeeper.GateKeeper
import app.wrapper.ConnectionFailure
import dto.LicenseType
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.solnovia.dto.CheckRequestType
import throwableutil.ThrowableSuppressedLookup

class CheckResultTest {
    private val denied = CheckResult(
        status = CheckResponseStatus.DENIED,
        errors = listOf(CheckResponseError(5, "x"), CheckResponseError(7, "y")),
    )

    @Test
    fun errorTextsJoinWithBlankLine() {
        // Each error becomes "Error <code>: <description> ", with a trailing space, and errors are
        // joined by a blank line; descriptions alone are joined the same way, and no errors give
        // an empty string.
        assertEquals("Error 5: x \n\nError 7: y ", denied.errorDescriptionWithCodes())
        assertEquals("x\n\ny", denied.errorDescription())
        assertEquals("", CheckResult(status = CheckResponseStatus.ALLOWED).errorDescription())
        // allowed follows the status, so it is false for DENIED.
        assertFalse(denied.allowed)
        assertTrue(CheckResponseStatus.ALLOWED.allowed)
    }

    @Test
    fun requestTypesMapToLicenceAndTrueType() {
        // For trueType, a restart counts as a start.
        assertEquals(CheckRequestType.WAGERING_START, CheckRequestType.WAGERING_RESTART.trueType)
        assertEquals(LicenseType.LITE, CheckRequestType.FORCE.license)
        assertEquals(LicenseType.FULL, CheckRequestType.UNKNOWN.license)
        assertTrue(CheckRequestType.FORCE_CHANGE_IP.isForceCheck)
        assertFalse(CheckRequestType.INTERVAL.isFirstCheck)
    }

    @Test
    fun smallModelsKeepTheirRules() {
        assertEquals(GateKeeper("a", true), GateKeeper("a", true))
        assertFalse(GateKeeper("a", true) == GateKeeper("a", false))
        val first = IOException("first")
        assertSame(first, ConnectionFailure(first).lastConnectException)
        // The reflective lookup finds addSuppressed on this JVM.
        assertNotNull(ThrowableSuppressedLookup.addSuppressedMethod)
    }
}
