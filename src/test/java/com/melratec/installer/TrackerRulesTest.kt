/*
 * Checks five things: how Tracker turns advertisement bytes into its fields, which payloads leave
 * fields null, how an invalid state prints, which scan results BluetoothHelper passes on, and how
 * the activity keeps one entry per address and sweeps stale ones. fields() lists the ten decoded
 * fields in a fixed order so each case compares a whole tracker at once.
 */
package com.melratec.installer

import com.melratec.installer.data.InstallPhase
import com.melratec.installer.data.ModemStatus
import com.melratec.installer.data.Tracker
import com.melratec.installer.data.UnitState
import com.melratec.installer.helpers.BluetoothHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TrackerRulesTest {

    private fun fields(t: Tracker) = listOf(t.state, t.installPhase, t.voltage, t.modemStatus,
        t.ignition, t.gpsFix, t.gpsSource, t.internalBatteryReady, t.satellites, t.hDop)

    @Test
    fun advertisementNibblesAndBitsBecomeTheTrackerFields() {
        val a = Tracker("E0:00:00:01:02:03", advert(0x17, 0x9B, 0x3A, 0xC4))
        assertEquals("66051", a.id)
        assertEquals(listOf(UnitState.IS_SET, InstallPhase.INSTALL_CHECK_VTS, 15.5, ModemStatus.ONLINE,
            true, false, 1, false, 12, 1.25f), fields(a))

        val b = Tracker("86:00:00:00:00:01", advert(0x8D, 0x7D, 0x25, 0x0F))
        assertEquals(listOf(UnitState.IS_UNSUBSCRIBED, InstallPhase.INSTALL_IDLE, 12.5, ModemStatus.REGISTERED,
            false, true, 0, true, 0, 7f), fields(b))
    }

    @Test
    fun nibblesPastTheEnumsAndShortPayloadsLeaveFieldsNull() {
        val outOfRange = Tracker("86:00:00:00:00:01", advert(0x9E, 0x7D, 0x4F, 0x30))
        assertEquals(listOf(null, null, null), listOf(outOfRange.state, outOfRange.installPhase, outOfRange.modemStatus))
        assertFalse(outOfRange.isValid())

        // Cutting the payload to six bytes drops only the spare last byte, and that alone leaves
        // all ten fields null.
        val short = Tracker("86:00:00:00:00:01", advert(0x17, 0x9B, 0x3A, 0xC4).copyOf(6))
        assertEquals(List(10) { null }, fields(short))
    }

    @Test
    fun anInvalidStateNibbleReadsInvalidNotSet() {
        val shown = Tracker("86:00:00:00:00:01", advert(0x02, 0x7D, 0x10, 0x30)).toString()
        assertTrue(shown, shown.startsWith("state:INVALID\n"))
    }

    @Test
    fun onlyValidAdvertisementsFromTrackerAddressPrefixesAreReported() {
        val found = mutableListOf<String>()
        // The helper's callback appends each address it reports, so found also records their
        // order.
        val helper = BluetoothHelper(RuntimeEnvironment.getApplication()) { found.add(it.macAddress!!) }
        val ok = advert(0x17, 0x9B, 0x3A, 0xC4)
        // The batch holds both accepted prefixes, an address with 86 only in the middle, one
        // starting 08 rather than 86, an invalid advert and a record with no bytes; only the first
        // two should pass.
        helper.scanCallback.onBatchScanResults(listOf(
            scanResult("86:00:00:00:00:01", ok), scanResult("E0:00:00:00:00:02", ok),
            scanResult("AA:86:E0:00:00:03", ok), scanResult("08:60:00:00:00:04", ok),
            scanResult("86:00:00:00:00:05", advert(0xFF, 0x9B, 0x3A, 0xC4)),
            scanResult("E0:00:00:00:00:06", null)))
        assertEquals(listOf("86:00:00:00:00:01", "E0:00:00:00:00:02"), found)
    }

    @Test
    fun theActivityKeepsOneEntryPerAddressAndDropsItAfter20sUnseen() {
        val controller = launchInstaller(TestSession())
        val list = controller.get().list
        scan("86:00:00:00:00:01", advert(0x72, 0x7D, 0x10, 0x30))
        scan("E0:00:00:00:00:02", advert(0x72, 0x7D, 0x10, 0x30))
        // A repeat scan of the first address updates its entry in place rather than adding one,
        // which keeps the list order.
        scan("86:00:00:00:00:01", advert(0x72, 0x7D, 0x18, 0x30))
        assertEquals(listOf("86:00:00:00:00:01", "E0:00:00:00:00:02"), list.map { it.macAddress })
        assertEquals(true, list[0].ignition)

        // One entry is backdated past the 20 s limit and one just inside it, so only the first
        // should be swept.
        list[0].discovered = Date().time - 21_000
        list[1].discovered = Date().time - 19_000
        controller.pause().resume() // a fresh sweep timer, whose first sweep runs at once
        val deadline = System.currentTimeMillis() + 2000
        // The sweep is polled against wall-clock time for up to 2 s, idling the main looper
        // between tries.
        while (list.size > 1 && System.currentTimeMillis() < deadline) { Thread.sleep(10); idle() }
        assertEquals(listOf("E0:00:00:00:00:02"), list.map { it.macAddress })
        controller.pause().stop().destroy()
    }
}
