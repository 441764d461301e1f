/*
 * Drives firmware checking, downloading and sending end to end, with the main screen talking to a
 * local HTTP server and a simulated meter. Each test starts a server that serves a zip holding
 * setting.json and firmware.xx, and it points the app's FIRMWARE_URI preference at that server.
 * Tests then wait for the main screen to load the zip's info into its firmInfo field, connect the
 * meter and follow what is sent as F0 00 frames. The later tests call private ActivityMainBase
 * methods by reflection to pin down version comparison, package splitting and reading a zip entry
 * at an offset. The zip cached on external storage is shared by these steps.
 */
package com.soldavia.multimeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soldavia.multimeter.lib.data.FirmInfo;
import com.soldavia.multimeter.lib.ui.ActivityMainBase;
import com.soldavia.multimeter.lib.utils.FileHelper;
import com.soldavia.multimeter.lib.utils.SharedPreferencesHelper;
import com.soldavia.standin.FirmwareServerStandIn;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Jobs 15 and 16: the firmware check, download and update, through the server and meter stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest extends MeterTestBase {
    private FirmwareServerStandIn server;
    private final byte[] firmware = bytes(2500);

    @Before
    public void startServer() throws Exception {
        // Storage is granted and mounted up front so the app can write and read the cached zip
        // without first asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new FirmwareServerStandIn().start();
        // The zip declares version 1.2.3 and holds the 2500 firmware bytes, unencrypted and not
        // forced.
        server.zip = zip("1.2.3", false, false, firmware);
        // The preference holds two comma-separated addresses on the same server, the list path
        // first.
        new SharedPreferencesHelper(app).save("FIRMWARE_URI", server.url("/list") + "," + server.url("/none"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void checkDownloadsZipAgainOnlyWhenVersionChanges() throws Exception {
        // The first start downloads the zip and caches it byte for byte at the path bat() names.
        ActivityMain main = loaded(startMain());
        assertEquals("1.2.3", info(main).version);
        assertArrayEquals(server.zip, Files.readAllBytes(bat().toPath()));
        loaded(startMain());
        // A second start on the same version checks again but does not download.
        assertEquals(1, server.downloads.get());
        server.fileCode = "2";
        ActivityMain third = startMain();
        // After the server's file code changes, the third start downloads again, so there are two
        // downloads across three checks.
        waitFor(() -> server.downloads.get() == 2 && info(third) != null);
        assertEquals(3, server.checks.get());
    }

    @Test
    public void firstStartChecksOnceStorageIsGranted() throws Exception {
        // With storage denied, the start must ask for permission under the firmware request code
        // and make no check until the answer arrives.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityMain main = startMain();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(ActivityMainBase.PERM_REQ_CODE_STORAGE_SAVEFILE_FIRMWARE, request.requestCode);
        assertEquals(0, server.checks.get());
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A zeroed results array means every permission is granted, because PERMISSION_GRANTED is
        // 0.
        int[] granted = new int[request.requestedPermissions.length];
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        loaded(main);
        assertEquals(1, server.downloads.get());
    }

    @Test
    public void serverDownReadsLocalZip() throws Exception {
        // With the server down, the app falls back to the zip already cached on disk.
        server.stop();
        bat().getParentFile().mkdirs();
        Files.write(bat().toPath(), zip("1.4.0", false, false, firmware));
        assertEquals("1.4.0", info(loaded(startMain())).version);
    }

    @Test
    public void encryptedZipIsReadThroughZipHelper() throws Exception {
        server.zip = zip("1.3.0", false, true, firmware);
        ActivityMain main = loaded(startMain());
        assertEquals("1.3.0", info(main).version);
        // The main screen must record that the zip was encrypted.
        assertTrue(ReflectionHelpers.<Boolean>getField(main, "isZipEncrypted"));
    }

    @Test
    public void olderMeterConfirmsThenSendsPackagesUntil100() throws Exception {
        ActivityMain main = connect(loaded(startMain()));
        waitFor(() -> confirm() != null);
        confirm().findViewById(R.id.txtOK).performClick();
        // sleepUntil waits without running the main looper.
        sleepUntil(() -> meter.count(0xF0, 0x00) == 1);
        // The begin payload holds the size 2500 low byte first (0xC4, 0x09) and the checksum 4660
        // = 0x1234 in four bytes. Byte 8 is the package count, 3, which is 2500/1024 rounded up.
        // Then come 3, 2, 1, the digits of 1.2.3 in reverse, and the hardwave value 1.
        assertArrayEquals(new byte[]{(byte) 0xC4, 9, 0, 0, 0x34, 0x12, 0, 0, 3, 3, 2, 1, 1}, meter.lastPayload(0xF0, 0x00));
        List<Integer> progress = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra("I_K_1", 0));
            }
        }, new IntentFilter("com.soldavia.firmwave.update"));
        ActivityFirmwaveUpdate update = updateScreen(main);
        waitFor(update::isFinishing);
        // Three packages give progress 33, 66 and 100, which is the package number times 100/3
        // rounded down.
        assertEquals(Arrays.asList(33, 66, 100), progress);
        assertEquals(100, update.progress_bar.getProgress());
        // The meter must receive all 2500 bytes in order before the success toast.
        waitFor(() -> meter.firmwareReceived.size() == firmware.length && toast().equals("Firmware sent"));
        assertArrayEquals(firmware, meter.firmwareReceived.toByteArray());
    }

    @Test
    public void packageFailureToastsAndClosesScreen() throws Exception {
        ActivityFirmwaveUpdate running = Robolectric.buildActivity(ActivityFirmwaveUpdate.class).setup().get();
        running.onBackPressed();
        // While an update runs, back only shows a toast and the screen stays open.
        assertFalse("back does not leave a running update", running.isFinishing());
        assertEquals("Firmware update in progress", toast());
        // Fail code 4 makes the meter reject a package, which must toast and close the update
        // screen.
        meter.firmwarePackageFailCode = 4;
        ActivityMain main = connect(loaded(startMain()));
        waitFor(() -> confirm() != null);
        confirm().findViewById(R.id.txtOK).performClick();
        ActivityFirmwaveUpdate update = updateScreen(main);
        waitFor(() -> update.isFinishing() && toast().equals("Firmware sending failed"));
    }

    @Test
    public void sameVersionAsksNothing() throws Exception {
        // The meter already reports 1.2.3, the zip's version, so no dialog and no begin frame may
        // appear.
        meter.firmware = new int[]{1, 2, 3};
        connect(loaded(startMain()));
        // Both a real sleep and looper idling give any check time to run before asserting that
        // nothing happened.
        Thread.sleep(500);
        idle(500);
        assertNull(confirm());
        assertEquals(0, meter.count(0xF0, 0x00));
    }

    @Test
    public void forcedUpdateSkipsDialog() throws Exception {
        // A forced zip sends the begin frame at once without confirmation, and begin code 2 makes
        // the meter refuse with the low-version toast.
        server.zip = zip("1.2.3", true, false, firmware);
        meter.firmwareBeginCode = 2;
        connect(loaded(startMain()));
        waitFor(() -> meter.count(0xF0, 0x00) == 1 && toast().equals("Firmware version is too low"));
        assertNull(confirm());
    }

    // The rules.

    @Test
    public void versionComparison() throws Exception {
        ActivityMain main = loaded(startMain());
        // The model must equal the zip's name field for a comparison to happen.
        main.deviceModel = "LaunchOscDmm";
        // Parts are compared as numbers, so 1.1.10 still counts as older than 1.2.3.
        String[] older = {"1.2.2", "1.1.9", "0.9.9", "1.1.10"}, sameOrNewer = {"1.2.3", "1.2.4", "1.3.0", "2.0.0"};
        for (String v : sameOrNewer) {
            main.deviceFirmwaveV = v;
            ReflectionHelpers.callInstanceMethod(ActivityMainBase.class, main, "checkFirmWaveUpdate");
        }
        assertNull(confirm());
        for (String v : older) {
            // The shown-dialog count is taken before each older version so that every older
            // version must open its own new dialog.
            int shown = ShadowDialog.getShownDialogs().size();
            main.deviceFirmwaveV = v;
            ReflectionHelpers.callInstanceMethod(ActivityMainBase.class, main, "checkFirmWaveUpdate");
            waitFor(() -> ShadowDialog.getShownDialogs().size() == shown + 1 && confirm() != null);
        }
    }

    @Test
    public void packageCountAndOffsets() throws Exception {
        // Meter and zip both report 9.9.9, so no update starts by itself, and begin code 3 makes
        // every begin end in the out-of-space toast.
        meter.firmware = new int[]{9, 9, 9};
        meter.firmwareBeginCode = 3;
        ActivityMain main = connect(loaded(startMain()));
        // Packages hold 1024 bytes, so for example 5000 bytes give 5 packages, and 1025 bytes give
        // 2.
        int[][] sizeAndCount = {{1, 1}, {1024, 1}, {1025, 2}, {5000, 5}};
        for (int i = 0; i < sizeAndCount.length; i++) {
            Files.write(bat().toPath(), zip("9.9.9", false, false, bytes(sizeAndCount[i][0])));
            int sent = i + 1;
            ReflectionHelpers.callInstanceMethod(ActivityMainBase.class, main, "beginUpdateFirmWave", ClassParameter.from(boolean.class, true));
            waitFor(() -> meter.count(0xF0, 0x00) == sent);
            // Byte 8 of the begin payload is the package count.
            assertEquals(sizeAndCount[i][1], meter.lastPayload(0xF0, 0x00)[8]);
        }
        waitFor(() -> toast().equals("Not enough space on the meter"));
        Files.write(bat().toPath(), zip("9.9.9", false, false, firmware));
        // Package numbers start at 1, and package 3 carries only the last 452 bytes, 2048 to 2500.
        assertArrayEquals(Arrays.copyOfRange(firmware, 0, 1024), sendPackage(main, 1));
        assertArrayEquals(Arrays.copyOfRange(firmware, 1024, 2048), sendPackage(main, 2));
        assertArrayEquals(Arrays.copyOfRange(firmware, 2048, 2500), sendPackage(main, 3));
        // A package past the end gives null.
        assertNull(sendPackage(main, 4));
    }

    @Test
    public void readZipFileAtOffset() throws Exception {
        File f = File.createTempFile("firmware", ".zip");
        Files.write(f.toPath(), zip("1.2.3", false, false, firmware));
        assertTrue(FileHelper.readZipFile(f, "setting.json").contains("\"version\":\"1.2.3\""));
        // Read whole, the entry equals the firmware bytes decoded the same way.
        assertEquals("a text longer than one read", new String(firmware), FileHelper.readZipFile(f, "firmware.xx"));
        assertArrayEquals(Arrays.copyOfRange(firmware, 0, 1024), FileHelper.readZipFile(f, "firmware.xx", 0, 1024));
        assertArrayEquals(Arrays.copyOfRange(firmware, 1000, 2000), FileHelper.readZipFile(f, "firmware.xx", 1000, 1000));
        assertArrayEquals(Arrays.copyOfRange(firmware, 2048, 2500), FileHelper.readZipFile(f, "firmware.xx", 2048, 1024));
        // An offset past the 2500-byte entry gives an empty array, while a missing entry gives
        // null.
        assertEquals(0, FileHelper.readZipFile(f, "firmware.xx", 3072, 1024).length);
        assertNull(FileHelper.readZipFile(f, "missing.bin", 0, 1024));
    }

    private static byte[] sendPackage(ActivityMain main, int index) {
        // The package number is passed as a byte.
        return ReflectionHelpers.callInstanceMethod(ActivityMainBase.class, main, "sendFirmWavePackage", ClassParameter.from(byte.class, (byte) index));
    }

    /** The meter accepted: the screen the main screen started, built before its progress arrives. */
    private ActivityFirmwaveUpdate updateScreen(ActivityMain main) throws InterruptedException {
        // Waits until the main screen has started a screen for a result, then builds that screen
        // from the same intent.
        sleepUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityFirmwaveUpdate.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityFirmwaveUpdate.class, intent).setup().get();
    }

    /** Waits in real time without running the main looper. */
    private static void sleepUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for at most 160 rounds, about 8 seconds, then fails if the condition
        // still does not hold.
        for (int i = 0; i < 160 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static ActivityMain loaded(ActivityMain main) throws InterruptedException {
        // A screen counts as loaded once the first firmInfo entry is non-null.
        waitFor(() -> info(main) != null);
        return main;
    }

    private static FirmInfo info(ActivityMain main) {
        return ReflectionHelpers.<FirmInfo[]>getField(main, "firmInfo")[0];
    }

    private static Dialog confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing and has an OK button counts as the update confirmation.
        return d != null && d.isShowing() && d.findViewById(R.id.txtOK) != null ? d : null;
    }

    private File bat() {
        // The app caches the downloaded zip at this path under external cache.
        return new File(app.getExternalCacheDir(), "newchip/mult/soft/OscMultimet.bat");
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Seeding with the length makes equal sizes produce equal bytes, so the firmware field
        // matches any later zip built from bytes(2500).
        new Random(n).nextBytes(b);
        return b;
    }

    /** A firmware zip (setting.json, firmware.xx), encrypted with the app's password when asked. */
    private static byte[] zip(String version, boolean isForce, boolean encrypted, byte[] fw) throws Exception {
        File f = File.createTempFile("firmware", ".zip");
        // The empty temp file is removed so that ZipFile starts a new archive at that path.
        f.delete();
        ZipParameters p = new ZipParameters();
        p.setEncryptFiles(encrypted);
        p.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        // The size field comes from the firmware length, and the checksum is always 4660.
        String json = "{\"name\":\"LaunchOscDmm\",\"version\":\"" + version + "\",\"size\":" + fw.length
                + ",\"checkSum\":4660,\"hardwave\":1,\"isForce\":" + isForce + "}";
        // Both entries are written with the same parameters, so when encryption is asked for, both
        // are encrypted with this password.
        try (ZipFile z = new ZipFile(f, "ZIP_PASSWORD".toCharArray())) {
            p.setFileNameInZip("setting.json");
            z.addStream(new ByteArrayInputStream(json.getBytes("UTF-8")), p);
            p.setFileNameInZip("firmware.xx");
            z.addStream(new ByteArrayInputStream(fw), p);
        }
        return Files.readAllBytes(f.toPath());
    }
}
