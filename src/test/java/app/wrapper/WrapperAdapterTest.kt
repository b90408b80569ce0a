/*
 * Covers WrapperAdapter constructors that run without Robolectric. Each one wraps a different
 * target, such as a values builder, a bound query, an open helper, a menu presenter, a broadcast
 * receiver, a merged period, a dialog name with extras or a definition registry. The tests check
 * how the adapter translates its calls onto that target. The reified fake builds proxies of
 * Android interfaces where only a stub is needed. The global SdkSettings are saved and restored
 * around the test that changes them.
 */
package app.wrapper

import android.os.Bundle
import android.view.MenuItem
import androidx.profileinstaller.ProfileInstallReceiver
import common.TrackGroup
import config.PlayerConfig
import db.BoundQuery
import db.SupportConnection
import di.Definition
import extractor.SeekTarget
import http.ValuesBuilder
import java.lang.reflect.Proxy
import java.util.UUID
import mediasource.MergedPeriod
import menu.MenuModel
import menu.MenuPresenterCallback
import menu.SubMenuModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import registry.DefinitionRegistry
import sdk.SdkSettings
import source.TrackGroupList
import sqlite.OpenHelper
import sqlite.ProgramStatement
import widget.OverflowMenuPresenter

class WrapperAdapterTest {

    // An Android interface whose methods answer by name.
    private inline fun <reified T> fake(noinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    @Test
    fun parametersAreStoredEncodedAndReadDecoded() {
        val builder = ValuesBuilder()
        val adapter = WrapperAdapter(builder)
        // Names and values are stored percent-encoded: the space in the name becomes %20 and the
        // space in the value becomes +. Reads through the adapter decode both back to a space.
        adapter.appendEncodedParameter("a b", "c d")
        assertEquals(mapOf("a%20b" to listOf("c+d")), builder.values)
        assertEquals(listOf("c d"), adapter.getEncodedValues("a b"))
        assertEquals(setOf("a b"), adapter.names())
        assertEquals(mapOf("a b" to listOf("c d")), adapter.entries().associate { it.key to it.value })
        // Replacing the values encodes them the same way, so "x y" is stored as "x+y" under the
        // existing encoded key.
        adapter.setEncodedParameters("a b", listOf("x y"))
        assertEquals(listOf("x+y"), builder.values["a%20b"])
        // An unknown name returns null, not an empty list.
        assertNull(adapter.getEncodedValues("z"))
    }

    @Test
    fun argumentsBindByRoomTypeCodesFromIndexOne() {
        val query = BoundQuery("SELECT ?,?,?,?,?,?", 6)
        // The expected calls give the type codes: 0 leaves a slot unbound, 1 binds null, 2 long, 3
        // double, 4 string and 5 blob. Slots count from 1 up to the argument count of 6, so the
        // entry at index 0 is never read.
        intArrayOf(0, 2, 4, 1, 3, 5, 0).forEachIndexed { i, type -> query.bindingTypes[i] = type }
        // The value arrays use the same 1-based slot index as bindingTypes.
        query.longBindings[1] = 5
        query.stringBindings[2] = "x"
        query.doubleBindings[4] = 1.5
        query.blobBindings[5] = byteArrayOf(7)
        val calls = ArrayList<String>()
        val statement = object : ProgramStatement {
            override fun bindNull(index: Int) { calls.add("null $index") }
            override fun bindLong(index: Int, value: Long) { calls.add("long $index $value") }
            override fun bindDouble(index: Int, value: Double) { calls.add("double $index $value") }
            override fun bindString(index: Int, value: String) { calls.add("string $index $value") }
            override fun bindBlob(index: Int, value: ByteArray) { calls.add("blob $index ${value.toList()}") }
        }
        // The cast to Any means overload resolution sees only Any, not BoundQuery.
        val adapter = WrapperAdapter(query as Any)
        adapter.bindTo(statement)
        // Type 0 (slot 6) is left unbound.
        assertEquals(listOf("long 1 5", "string 2 x", "null 3", "double 4 1.5", "blob 5 [7]"), calls)
        assertEquals(6, adapter.getArgCount())
        assertEquals("SELECT ?,?,?,?,?,?", adapter.getSql())
    }

    @Test
    fun openWrapsTheHelpersDatabase() {
        val database = Any()
        val helper = object : OpenHelper {
            override fun getDatabase(): Any = database
        }
        // The test requires only that the returned SupportConnection holds the helper's own
        // database instance.
        assertSame(database, (WrapperAdapter(helper).open("t.db") as SupportConnection).db)
    }

    @Test
    fun menuCallbacksCloseTheRootAndForward() {
        val root = MenuModel()
        val sub = SubMenuModel(root, fake<MenuItem>())
        val presenter = OverflowMenuPresenter().apply { menu = root }
        val adapter = WrapperAdapter(presenter)
        // Before any callback is set, selecting a submenu returns false.
        assertFalse(adapter.onSubMenuSelected(sub))
        val calls = ArrayList<String>()
        presenter.callback = object : MenuPresenterCallback {
            override fun onMenuModeChange(menu: MenuModel, allMenusAreClosing: Boolean) {
                // Records whether root was already closed when the mode change arrives.
                // "closed=true" shows the adapter closes the presenter's root menu before
                // forwarding the call.
                calls.add("mode root closed=${root.closed}")
            }
            override fun onSubMenuSelected(subMenu: MenuModel): Boolean = calls.add("sub")
        }
        adapter.onMenuModeChange(sub, true)
        // Selecting the root itself returns false without reaching the callback. The submenu is
        // forwarded and gets the callback's true, which comes from ArrayList.add.
        assertFalse(adapter.onSubMenuSelected(root))
        assertTrue(adapter.onSubMenuSelected(sub))
        assertEquals(listOf("mode root closed=true", "sub"), calls)
    }

    @Test
    fun errorResultsMustCarryAThrowable() {
        // A String result fails the cast to Throwable, so only the type of the second argument
        // decides the ClassCastException.
        val adapter = WrapperAdapter(ProfileInstallReceiver())
        assertThrows(ClassCastException::class.java) { adapter.setResult(7, "x") }
        // A Throwable passes and reaches the receiver, which has no pending result outside a broadcast.
        assertThrows(IllegalStateException::class.java) { adapter.setResult(7, RuntimeException()) }
    }

    @Test
    fun trackGroupsJoinAfterTheLastChild() {
        val prepared = ArrayList<MergedPeriod>()
        val callback = object : MergedPeriod.Callback {
            override fun onPrepared(period: MergedPeriod) { prepared.add(period) }
            override fun onRendererEnabled(period: MergedPeriod) {}
        }
        val groups = List(3) { TrackGroup() }
        val first = MergedPeriod.Child().apply { trackGroups = TrackGroupList(arrayOf(groups[0])) }
        val second = MergedPeriod.Child().apply { trackGroups = TrackGroupList(arrayOf(groups[1], groups[2])) }
        val period = MergedPeriod(listOf(first, second), callback)
        val adapter = WrapperAdapter(period)
        // The first rebuild leaves trackGroups null and the second one fills it, so with two
        // children the period builds the list on the second call and calls onPrepared once.
        adapter.rebuildTrackGroups()
        assertNull(period.trackGroups)
        adapter.rebuildTrackGroups()
        val joined = period.trackGroups!!
        // The joined order follows the children in order and then each child's own groups: group 0
        // first, then groups 1 and 2.
        assertEquals(groups, (0 until joined.length).map { joined.get(it) })
        assertEquals(listOf(period), prepared)
    }

    @Test
    fun dialogUriUsesTheFixedHostOrTheVersionedAuthority() {
        val domain = SdkSettings.domain
        val version = SdkSettings.graphApiVersion
        try {
            // These are global settings set to fixed values so the expected URL is predictable,
            // and finally restores them.
            SdkSettings.domain = "h.example"
            SdkSettings.graphApiVersion = "v1"
            val extras = Bundle().apply { putString("a", "b"); putInt("n", 1) }
            // For share, the URL is built from the domain and API version. Only the string extra
            // appears in the query; the Int extra n is left out.
            assertEquals("https://h.example/v1/dialog/share?a=b", WrapperAdapter("share", extras).target.toString())
            // join_tournament uses a fixed host with no version and no query string, even when the
            // extras are null.
            assertEquals("https://fb.gg/dialog/join_tournament", WrapperAdapter("join_tournament", null).target.toString())
        } finally {
            SdkSettings.domain = domain
            SdkSettings.graphApiVersion = version
        }
    }

    @Test
    fun countGroups() {
        // All four cases fit (first + 1) / (second + 1) with integer division. For example,
        // (5+1)/(2+1) = 2 and (2+1)/(0+1) = 3.
        assertEquals(2, WrapperAdapter.countGroups(5, 2))
        assertEquals(2, WrapperAdapter.countGroups(7, 3))
        assertEquals(3, WrapperAdapter.countGroups(2, 0))
        assertEquals(1, WrapperAdapter.countGroups(0, 0))
    }

    @Test
    fun publishDefinitionRegistersIt() {
        // Mode 19 targets a DefinitionRegistry, so publishing stores the definition in that
        // registry's set.
        val adapter = WrapperAdapter(19)
        val definition = Definition()
        adapter.publishDefinition(definition)
        assertEquals(setOf(definition), (adapter.target as DefinitionRegistry).definitions)
    }

    @Test
    fun constantsAndTargetGetters() {
        val config = PlayerConfig()
        val seek = SeekTarget()
        // The getters return the wrapped instances themselves; getChunk(0) gives back the
        // SeekTarget that was passed in.
        assertSame(config, WrapperAdapter(config).getConfig())
        assertSame(seek, WrapperAdapter(seek).getChunk(0))
        val adapter = WrapperAdapter()
        assertEquals(UUID(0, 0), adapter.getUuid())
        assertTrue(adapter.isEnabled())
        // For these inputs the default adapter answers with fixed values. getScaledTimeUs(9) gives
        // 1, adjustTime(3, 7) gives 7, and getUnsetTimeUs gives Long.MIN_VALUE + 1.
        assertEquals(1L, adapter.getScaledTimeUs(9))
        assertEquals(7L, adapter.adjustTime(3, 7))
        assertEquals(Long.MIN_VALUE + 1, adapter.getUnsetTimeUs(1, 2))
        assertEquals(0L, adapter.getPositionUs())
    }
}
