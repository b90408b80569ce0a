/*
 * Implements many unrelated callback, codec, menu, query and parameter interfaces over one untyped
 * target object. Each delegating method casts target to the type it needs, such as MediaCodec,
 * ValuesBuilder, BoundQuery, MergedPeriod or OverflowMenuPresenter, and throws if target holds
 * another type. The constructors decide what target is: a given object, a fresh container picked
 * by a mode number, or a dialog Uri built from an action. Many overrides return fixed values and
 * never read target, so they work on any instance.
 */
package app.wrapper

import android.media.MediaCodec
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.MenuItem

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.profileinstaller.ProfileInstallReceiver

import source.ResultCodeReceiver
import source.SessionListener
import source.PrivateSpace
import source.TrackGroupList

import actionbar.MenuClickHandler

import common.MimeTypeUtil
import common.TrackFormat
import common.TrackGroup
import common.MediaConstants

import java.io.Serializable
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

import util.Logger
import util.MediaUtil

import menu.MenuCallback
import menu.MenuModel
import menu.MenuPresenterCallback
import menu.SubMenuModel

import widget.OverflowMenuPresenter
import widget.ToolbarMenuItemListener
import widget.WidgetCallback

import audio.AudioCodecRenderer
import audio.DispatchRunnable

import mediasource.MergedPeriod
import mediasource.TuningParams

import http.ParameterValues
import http.UrlCodec
import http.ValuesBuilder

import codec.CodecAdapter
import timing.TimeSource
import seeking.SeekSource
import tracks.TrackSource
import driver.Connection
import driver.Driver
import sqlite.OpenHelper
import sqlite.Query
import sqlite.ProgramStatement
import db.BoundQuery
import db.SupportConnection
import decoder.CryptoConfig
import decoder.CryptoData
import config.PlayerConfig
import extractor.SeekTarget
import di.Definition
import registry.DefinitionRegistry
import renderer.Capabilities
import params.ParameterSet
import decoding.ParameterDecoding
import subtitle.ParseOptions
import support.Ordinals
import sdk.SdkSettings
import sdkutil.UriUtil
import pool.ObjectPool
import kotlinx.datetime.toKotlinTimeZone

open class WrapperAdapter : MenuCallback, MenuPresenterCallback, WidgetCallback, CodecAdapter, TimeSource, ResultCodeReceiver, ParameterValues, SeekSource, TrackSource, Driver, Query {
    /**
     * The object that every delegating method casts to its own expected type; it can be set by a
     * constructor or assigned directly.
     */
    @JvmField
    var target: Any? = null

    /**
     * Leaves target null, so only the methods that never read target can be used on this instance.
     */
    constructor() {}
    constructor(o: Any?) {
        target = o
    }

    constructor(encodedParametersBuilder: ValuesBuilder) {
        target = encodedParametersBuilder
    }

    constructor(openHelper: OpenHelper) {
        target = openHelper
    }

    /**
     * Stores a fresh object chosen by mode: for example 4 gives an AtomicInteger at 0, 25 the
     * system default zone as a kotlinx TimeZone, and any unlisted mode, such as 0, an empty
     * LinkedHashSet.
     */
    constructor(mode: Int) {
        when (mode) {
            13 -> target = TuningParams(5, 1.0f, false)
            4 -> target = AtomicInteger(0)

            15 -> target = SparseArray<Any>()
            16 -> target = SparseIntArray()

            19 -> target = DefinitionRegistry()

            24 -> target = ObjectPool(9)
            25 -> target = ZoneId.systemDefault().toKotlinTimeZone()

            else -> target = LinkedHashSet<Any>()
        }
    }

    /**
     * Builds a dialog Uri from action and bundle and keeps it as target; a null bundle is replaced
     * by an empty Bundle.
     */
    constructor(action: String, bundle: Bundle?) {
        val params = bundle ?: Bundle()
        val ordinals = Ordinals.range(2)
        val listedActions = ArrayList<String>(ordinals.size)
        for (ordinal in ordinals) {
            // An ordinal other than 1 or 2 throws NullPointerException instead of producing a
            // name.
            val name = when (ordinal) {
                1 -> "context_choose"
                2 -> "join_tournament"
                else -> throw NullPointerException()
            }
            listedActions.add(name)
        }
        val uri: Uri
        // The two listed actions use the fixed host with path /dialog/<action>; any other action
        // uses the dialog authority from UriUtil, and its path is prefixed with the version from
        // SdkSettings.
        if (listedActions.contains(action)) {
            uri = UriUtil.buildUri("fb.gg", "/dialog/$action", params)
        } else {
            val path = SdkSettings.getGraphApiVersion() + "/dialog/" + action

            uri = UriUtil.buildUri(UriUtil.getDialogAuthority(), path, params)
        }
        target = uri
    }

    companion object {
        // Counts the groups filled with groupSize items over the given steps, plus one if the last
        // group cannot take another item.
        @JvmStatic
        fun countGroups(steps: Int, groupSize: Int): Int {
            // For groupSize >= 1 the result equals steps / groupSize, e.g. steps = 5, groupSize = 2
            // gives 2. For groupSize <= 0 every step counts a group and the final check adds one,
            // e.g. steps = 2, groupSize = 0 gives 3.
            var value = 0
            var group = 0

            for (step in 0 until steps) {
                value++

                if (value == groupSize) {
                    group += 1
                    value = 0
                } else if (value > groupSize) {
                    // Reached only when groupSize <= 0, because for larger sizes value is reset as
                    // soon as it equals groupSize; every step then adds a group and value stays at
                    // 1.
                    group++
                    value = 1
                }
            }

            // With groupSize >= 1, value is reset on reaching groupSize and so ends below
            // groupSize, which means this adds one only when groupSize <= 0.
            return if (value + 1 > groupSize) {
                group + 1
            } else {
                group
            }
        }
    }

    /**
     * Returns 1 for any sample time and does not read target.
     */
    override fun getScaledTimeUs(samplePresentationTimeUs: Long): Long {
        return 1
    }

    override fun getDurationUs(sampleTimeUs: Long, nowUs: Long): Long {
        return 1
    }

    fun onEvent(privateSpace: PrivateSpace) {
    }

    /**
     * The name and the value are encoded with different flags, false for the name and true for the
     * value; target must be a ValuesBuilder.
     */
    fun appendEncodedParameter(name: String, value: String) {
        val encodedName = UrlCodec.encode(name, false)

        val encodedValue = UrlCodec.encode(value, true)

        (target as ValuesBuilder).append(encodedName, encodedValue)
    }

    fun getEncryptionInfo(): CryptoConfig? {
        return null
    }

    /**
     * Hands back the target itself, so it must already be a PlayerConfig.
     */
    fun getConfig(): PlayerConfig {
        return target as PlayerConfig
    }

    fun getUuid(): UUID {
        return MediaConstants.DEFAULT_UUID
    }

    fun getTrackCount(): Int {
        return 1
    }

    /**
     * Logs first, then posts the error with event code 4 to the renderer dispatcher's handler;
     * when there is no handler the error is only logged.
     */
    fun onAudioSinkError(audioSinkError: Exception?) {
        Logger.error("Audio sink error", audioSinkError)
        val dispatcher = (target as AudioCodecRenderer).eventDispatcher
        val handler = dispatcher.handler
        if (handler != null) {
            handler.post(DispatchRunnable(dispatcher, audioSinkError, 4))
        }
    }

    /**
     * Each child period's preparation calls this once; it counts down pendingPrepareCount, and
     * only the call that brings it to zero or below builds the merged list.
     */
    fun rebuildTrackGroups() {
        val muxedPeriod = target as MergedPeriod

        muxedPeriod.pendingPrepareCount--
        if (muxedPeriod.pendingPrepareCount > 0) {
            return
        }

        var formatCount = 0
        for (period in muxedPeriod.periods) {
            period.assertPrepared()
            formatCount += period.trackGroups.length
        }
        // The first pass sizes the array so the second pass fills it without resizing; both passes
        // walk periods in the same order. For example, periods with 2, 1 and 3 groups fill slots
        // 0-1, 2 and 3-5.
        val formats = arrayOfNulls<TrackGroup>(formatCount)

        var counter = 0
        for (period in muxedPeriod.periods) {
            period.assertPrepared()
            val periodFormatCount = period.trackGroups.length
            for (j in 0 until periodFormatCount) {
                period.assertPrepared()
                formats[counter++] = period.trackGroups.get(j)
            }
        }

        muxedPeriod.trackGroups = TrackGroupList(formats)
        // onPrepared runs after trackGroups is assigned, so the callback sees the complete merged
        // list.
        muxedPeriod.callback.onPrepared(muxedPeriod)
    }

    /**
     * Registers with the DefinitionRegistry target and discards the result of register.
     */
    fun publishDefinition(definition: Definition) {
        util.CallHelpers.ignoreResult((target as DefinitionRegistry).register(definition))
    }

    fun onEventEnd(privateSpace: PrivateSpace) {
    }

    fun isSupported(s: String): Boolean {
        return false
    }

    /**
     * Returns capability 4 for image types the device can decode, 1 for other images and 0 for
     * anything else. AVIF needs SDK 34 and HEIC/HEIF need 26; for example, image/avif on SDK 33
     * falls through to 1.
     */
    fun getImageCapabilities(format: TrackFormat): Int {
        val mimeType = format.sampleMimeType
        if (mimeType != null && MimeTypeUtil.isImage(mimeType)) {
            val sdkInt = MediaUtil.sdkInt
            when (mimeType) {
                "image/avif" -> if (sdkInt >= 34) return Capabilities.create(4, 0, 0, 0)
                "image/heic", "image/heif" -> if (sdkInt >= 26) return Capabilities.create(4, 0, 0, 0)
                "image/jpeg", "image/webp", "image/bmp", "image/png" -> return Capabilities.create(4, 0, 0, 0)
            }
            return Capabilities.create(1, 0, 0, 0)
        } else {
            return Capabilities.create(0, 0, 0, 0)
        }
    }

    /**
     * A submenu first closes its whole menu tree from the root; the event then goes to the
     * presenter's callback if one is set.
     */
    override fun onMenuModeChange(menu: MenuModel, allMenusAreClosing: Boolean) {
        if (menu is SubMenuModel) menu.parentMenu.getRootMenu().close(false)
        val callback = (target as OverflowMenuPresenter).callback
        callback?.onMenuModeChange(menu, allMenusAreClosing)
    }

    override fun getBufferedUs(): Long {
        return 0
    }

    override fun setParameters(params: Bundle?) {
        (target as MediaCodec).setParameters(params)
    }

    /**
     * The offset is fixed at 0, and flags and presentationTimeUs are passed in MediaCodec's order,
     * not in this method's parameter order.
     */
    override fun queueInputBuffer(index: Int, size: Int, flags: Int, presentationTimeUs: Long) {
        (target as MediaCodec).queueInputBuffer(
            index, 0, size, presentationTimeUs, flags
        )
    }

    /**
     * For codes 6, 7 and 8, data must be a Throwable or null, or the cast throws; only the code
     * reaches the ProfileInstallReceiver.
     */
    override fun setResult(code: Int, data: Serializable?) {
        if (code == 6 || code == 7 || code == 8) {
            // Error results carry a Throwable as their data.
            data as Throwable?
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    override fun entries(): MutableSet<MutableMap.MutableEntry<String, MutableList<String>>> {
        // Decodes the builder's stored parameters through ParameterDecoding and returns the
        // entries of the resulting ParameterSet.
        return (ParameterDecoding.decodeAll(target as ValuesBuilder) as ParameterSet).entries()
    }

    /**
     * As in queueInputBuffer, the offset is 0; the crypto info passed on is the framework object
     * held by info.
     */
    override fun queueSecureInputBuffer(
        index: Int, info: CryptoData, presentationTimeUs: Long, flags: Int
    ) {
        (target as MediaCodec).queueSecureInputBuffer(
            index, 0, info.frameworkCryptoInfo, presentationTimeUs, flags
        )
    }

    override fun flush() {
    }

    /**
     * Returns minTimeMs unchanged and ignores mpTimeMs.
     */
    override fun adjustTime(mpTimeMs: Long, minTimeMs: Long): Long {
        return minTimeMs
    }

    override fun getEstimatedUs(wrapEpMs: Long, minTimeMs: Long): Long {
        return 0
    }

    /**
     * Nothing happens when the ActionMenuView has no menu builder callback.
     */
    override fun notifyMenuChanged(root: MenuModel) {
        (target as ActionMenuView).menuBuilderCallback?.notifyMenuChanged(root)
    }

    override fun getUnsetTimeUs(heapdump: Long, gcUntil: Long): Long {
        // TIME_UNSET (Long.MIN_VALUE + 1), for every input.
        return ParseOptions.TIME_UNSET
    }

    /**
     * Returns the same target as a SeekTarget whatever timeUs is.
     */
    override fun getChunk(timeUs: Long): SeekTarget {
        return target as SeekTarget
    }

    /**
     * Indices start at 1, as SQLite statement parameters do, so slot 0 of each array is skipped;
     * for example, bindingTypes [0, 2, 4] binds a long at 1 and a string at 2.
     */
    override fun bindTo(statement: ProgramStatement) {
        val bindingType = (target as BoundQuery).bindingTypes
        val length: Int = bindingType.size

        for (i in 1 until length) {
            // Types 1 to 5 mean null, long, double, string and blob. Other types leave the
            // parameter unbound. A null string or blob throws.
            when (bindingType[i]) {
                1 -> statement.bindNull(i)
                2 -> statement.bindLong(i, (target as BoundQuery).longBindings[i])
                3 -> statement.bindDouble(i, (target as BoundQuery).doubleBindings[i])
                4 -> {
                    val text = (target as BoundQuery).stringBindings[i]
                    statement.bindString(i, text!!)
                }
                5 -> {
                    val argument = (target as BoundQuery).blobBindings[i]
                    statement.bindBlob(i, argument!!)
                }
                else -> {}
            }
        }
    }

    /**
     * Returns false for the presenter's own root menu; otherwise the callback decides, and with no
     * callback the result is false.
     */
    override fun onSubMenuSelected(subMenu: MenuModel): Boolean {
        val presenter = target as OverflowMenuPresenter
        if (subMenu === presenter.menu) {
            return false
        }

        // A submenu is expected to carry its item.
        (subMenu as SubMenuModel).item!!

        val callback = presenter.callback

        return if (callback != null) {
            callback.onSubMenuSelected(subMenu)
        } else {
            false
        }
    }

    /**
     * Encodes the name and every value with the same flags as appendEncodedParameter before
     * handing them to the builder.
     */
    override fun setEncodedParameters(name: String, values: List<String>) {
        (target as ValuesBuilder).setEncodedParameters(
            UrlCodec.encode(name, false),
            values.map { UrlCodec.encode(it, true) }.toMutableList()
        )
    }

    override fun names(): MutableSet<String> {
        // Each stored key is decoded back; keys that decode to the same name collapse into one
        // element of the returned set.
        return ((target as ValuesBuilder).values as Map<*, *>).keys.map { UrlCodec.decode(0, 0, 15, it as String) }.toMutableSet()
    }

    override fun onRendererEnabled(loader: SessionListener) {
        val muxedPeriod = target as MergedPeriod
        // Forwards to the merged period's callback with the merged period, not the loader.
        muxedPeriod.callback.onRendererEnabled(muxedPeriod)
    }

    override fun getOffsetUs(timeUs: Long, nowUs: Long): Long {
        return 0
    }

    /**
     * The toolbar's MenuHostHelper sees the item first. Only if it declines does the toolbar's
     * click listener get it, forwarded through the action bar's window callback with 0 as the
     * first argument. The result is false when the ActionMenuView has no listener or neither
     * handler takes the item.
     */
    override fun dispatchMenuItem(root: MenuModel, menuItem: MenuItem): Boolean {
        (target as ActionMenuView).onMenuItemClickListener?.let {
            val toolbar: Toolbar = (it as ToolbarMenuItemListener).toolbar
            val handled = if (toolbar.menuHostHelper.onMenuItemSelected(menuItem)) {
                true
            } else {
                val callback = toolbar.onMenuItemClickListener
                if (callback != null) {
                    (callback as MenuClickHandler).actionBar.windowCallback.callback.onMenuItemSelected(0, menuItem)
                } else {
                    false
                }
            }
            if (handled) {
                return true
            }
        }

        return false
    }

    override fun open(fileName: String): Connection {
        // fileName is ignored; the OpenHelper target's database is wrapped in a new
        // SupportConnection.
        return SupportConnection((target as OpenHelper).getDatabase())
    }

    /**
     * This override and the next three have empty bodies, so calling them in any order has no
     * effect.
     */
    override fun setMode(mode: Int) {}

    override fun shutdown() {}

    override fun start() {
    }

    override fun release() {
    }

    /**
     * Reports enabled for every instance, whatever target is.
     */
    override fun isEnabled(): Boolean {
        return true
    }

    override fun getArgCount(): Int {
        // Slot 0 is never bound, so it is not an argument.
        return (target as BoundQuery).bindingTypes.size - 1
    }

    override fun getSql(): String {
        // Returns the SQL kept in the BoundQuery target; binding it is done separately by bindTo.
        return (target as BoundQuery).sql
    }

    /**
     * Looks the name up in its encoded form, then decodes each value; it returns null when the
     * builder has no values for that name.
     */
    override fun getEncodedValues(name: String): MutableList<String>? {
        val values = (target as ValuesBuilder).getEncodedValues(UrlCodec.encode(name, false))
        return values?.map { value -> UrlCodec.decode(0, 0, 11, value) }
            ?.toMutableList()
    }

    /**
     * Reports position 0 on every call.
     */
    override fun getPositionUs(): Long {
        return 0
    }

    /**
     * The channel count is ignored and nothing is stored.
     */
    override fun setChannelCount(channelCount: Int) {
    }
}
