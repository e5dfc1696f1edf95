/*
 * Drives MainActivity under Robolectric through its apply-theme flow. Tapping the button opens a
 * dialog, and the answer either starts the launcher's ScreenLoader with a ThemeData extra or, when
 * the launcher is absent or older than the minimum version, downloads VelneNo.apk from a local
 * HTTP server and starts the installer. Helpers set the launcher's presence and version, serve the
 * file, and wait on the activity's asyncTask by polling its status or byte count. Tests that call
 * serveLauncher leave the server and proxy properties for stopSite to clear.
 */
package com.velneno.theme.windowsstyle.windows7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velneno.mobiletool.ThemeData;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import themesite.ThemeSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String INSTALL_TYPE = "application/vnd.android.package-archive";
	/**
	 * Two million bytes keeps the download running long enough for the cancel and pause tests to
	 * act mid-transfer.
	 */
	private static final int LARGE = 2_000_000;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer site;

	@After
	public void stopSite() {
		if (site != null)
			site.stop(0);
		// Clearing these keeps later tests from routing requests through a server that has
		// stopped.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static int minVersion() {
		// The app's minimum launcher version is an integer held as a string resource.
		return Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.VelneNoMinVersion));
	}

	private static void installLauncher(int versionCode) {
		PackageInfo launcher = new PackageInfo();
		launcher.packageName = "com.velneno";
		launcher.setLongVersionCode(versionCode);
		// Registering the package lets the app find the launcher and read its version code.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(launcher);
	}

	/** Serves VelneNo.apk of the given size through the theme site's stand-in, the app pointed at it by proxy. */
	private byte[] serveLauncher(int size) throws Exception {
		byte[] bytes = new byte[size];
		// Seeding with the size makes the bytes the same on every run for that size.
		new Random(size).nextBytes(bytes);
		Files.write(folder.getRoot().toPath().resolve("VelneNo.apk"), bytes);
		// Port 0 lets the system pick a free port, which is read back for the proxy setting.
		site = ThemeSite.start(0, folder.getRoot());
		// Through a proxy the request line carries the full URL, but the server's handler resolves
		// only its path against the folder.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
		return bytes;
	}

	/** Starts the app as Android does and taps its apply-theme button. */
	private static MainActivity tapApplyTheme() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.imageApplyTheme).performClick();
		return activity;
	}

	/** Taps the apply-theme button and answers the dialog that follows. */
	private static MainActivity applyTheme(int button) {
		MainActivity activity = tapApplyTheme();
		click(ShadowAlertDialog.getLatestAlertDialog(), button);
		return activity;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs whatever the click posted, such as the next dialog or the
		// task's start.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void awaitDownload(MainActivity activity) throws InterruptedException {
		// At most 600 rounds of 50 ms, about 30 seconds, with the looper idled each round so the
		// task's main-thread callbacks can run and mark it finished.
		for (int i = 0; i < 600 && activity.asyncTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(AsyncTask.Status.FINISHED, activity.asyncTask.getStatus());
	}

	private static void awaitStarted(MainActivity activity) throws InterruptedException {
		// Up to 500 waits of 10 ms, about 5 seconds, until the first bytes arrive.
		for (int i = 0; i < 500 && activity.asyncTask.curSize == 0; i++)
			Thread.sleep(10);
		assertTrue(activity.asyncTask.curSize > 0);
	}

	private static byte[] installed(MainActivity activity) throws Exception {
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(INSTALL_TYPE, install.getType());
		// Reads the file the install intent points at, so tests can compare it with what was
		// served.
		return Files.readAllBytes(new File(install.getData().getPath()).toPath());
	}

	@Test
	public void confirmStartsLauncherWithThemeAndFinishes() {
		// A version equal to the minimum passes the check, so the confirm dialog appears instead
		// of the upgrade prompt.
		installLauncher(minVersion());
		MainActivity activity = tapApplyTheme();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		String themeName = activity.getString(R.string.app_name);
		assertTrue(shadowOf(confirm).getMessage().toString().contains(themeName));

		click(confirm, DialogInterface.BUTTON_POSITIVE);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The launcher is started by an explicit component rather than by an intent action.
		assertEquals(new ComponentName("com.velneno", "com.velneno.ScreenLoader"), started.getComponent());
		ThemeData data = started.getParcelableExtra(ThemeData.KEY);
		assertEquals(themeName, data.Name);
		assertEquals(activity.getPackageName(), data.Package);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void declineStartsNothing() {
		installLauncher(minVersion());
		MainActivity activity = applyTheme(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void missingLauncherIsDownloadedAndInstalled() throws Exception {
		byte[] served = serveLauncher(30_000);
		MainActivity activity = applyTheme(DialogInterface.BUTTON_POSITIVE);
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		awaitDownload(activity);
		assertArrayEquals(served, installed(activity));
		assertFalse(progress.isShowing());
	}

	@Test
	public void failedDownloadInstallsNothing() throws Exception {
		serveLauncher(30_000);
		// With the file gone the server answers 404, so the download fails and a toast should
		// appear.
		Files.delete(folder.getRoot().toPath().resolve("VelneNo.apk"));
		MainActivity activity = applyTheme(DialogInterface.BUTTON_POSITIVE);
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		awaitDownload(activity);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(progress.isShowing());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void olderLauncherAsksForNewerAndDownloads() throws Exception {
		// One below the minimum makes the app ask for a newer launcher.
		installLauncher(minVersion() - 1);
		serveLauncher(30_000);
		MainActivity activity = tapApplyTheme();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("最新的魔伴桌面"));

		click(prompt, DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		awaitDownload(activity);
		assertEquals(30_000, installed(activity).length);
	}

	@Test
	public void cancelStopsDownloadBeforeInstall() throws Exception {
		serveLauncher(LARGE);
		MainActivity activity = applyTheme(DialogInterface.BUTTON_POSITIVE);
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		awaitStarted(activity);

		// On the progress dialog the positive button cancels the download.
		click(progress, DialogInterface.BUTTON_POSITIVE);
		awaitDownload(activity);
		assertTrue(activity.asyncTask.isCancelled());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(progress.isShowing());
	}

	@Test
	public void pauseHoldsDownloadUntilContinued() throws Exception {
		byte[] served = serveLauncher(LARGE);
		MainActivity activity = applyTheme(DialogInterface.BUTTON_POSITIVE);
		awaitStarted(activity);

		activity.asyncTask.pause();
		// The first sleep lets reads already in progress settle before the count is taken.
		Thread.sleep(700);
		int held = activity.asyncTask.curSize;
		Thread.sleep(1200);
		// An unchanged count over 1.2 seconds shows the transfer is held.
		assertEquals(held, activity.asyncTask.curSize);
		// Being under the full size shows the pause took effect before the download completed.
		assertTrue(held < LARGE);

		activity.asyncTask.continued();
		awaitDownload(activity);
		// After continued the whole file must still match byte for byte.
		assertArrayEquals(served, installed(activity));
	}
}
