/*
 * Drives the app-version check end to end. The check's answer reaches SplashScreen or
 * Studentselect as a broadcast; a newer version brings up a dialog whose positive button queues a
 * single DownloadManager request. The DOWNLOAD_COMPLETE broadcast for that request must open the
 * package installer only if the downloaded archive carries this app's package name and signature.
 * Helpers run UpdateVersionWebService by hand, copy the served file into the request's
 * destination, and register parsed archive info with the package manager shadow. A boot broadcast
 * must start the check only when a network is active.
 */
package com.example.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class VersionCheckTest extends AppTest {

	/**
	 * onlyDownload requires the queued request to target exactly this URI, and downloaded()
	 * fetches the file from it.
	 */
	static final String APP_URI = "http://updates.example/app/SchoolApp.apk";

	DownloadManager downloads() {
		return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	// opens the splash and lets its own 3 s pass (on days not divisible by 5 it then moves on by itself),
	// so that from then on only the answer of a version check moves it on
	static ActivityController<SplashScreen> splash() {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		idleFor(4);
		// The returned intent is dropped only to clear whatever the splash started by itself, so
		// that next() later sees only starts caused by a version answer.
		shadowOf(splash.get()).getNextStartedActivity();
		return splash;
	}

	// runs the version check as the system runs the service the screens start
	static void checkVersion(Intent service) {
		Robolectric.buildService(UpdateVersionWebService.class).create().get().onHandleIntent(service);
		// idle() runs the main-looper work the reply causes, such as the receiver and the dialog
		// it shows.
		idle();
	}

	void checkVersion(String url) {
		// The check URL travels in the AppVersionRequest extra, the same key checked on the
		// service started from the menu and at boot.
		checkVersion(new Intent(app, UpdateVersionWebService.class).putExtra("AppVersionRequest", url));
	}

	// answers the upgrade dialog that must be showing
	static void answerOffer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog still returns a dismissed dialog, so isShowing rules out a stale
		// one, and the message text confirms it is the upgrade offer.
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("newer version"));
		dialog.getButton(button).performClick();
		idle();
	}

	static String next(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	DownloadManager.Request onlyDownload() {
		// An empty Query matches every download. Exactly one row must exist, and its COLUMN_ID is
		// used to fetch the recorded Request from the shadow.
		Cursor c = downloads().query(new DownloadManager.Query());
		assertEquals(1, c.getCount());
		c.moveToFirst();
		DownloadManager.Request request = shadowOf(downloads()).getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
		c.close();
		assertEquals(APP_URI, shadowOf(request).getUri().toString());
		return request;
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedOrPutOff() {
		SplashScreen splash = splash().get();
		checkVersion("http://updates.example/getswupdate.asp");
		answerOffer(AlertDialog.BUTTON_POSITIVE);
		onlyDownload();
		// No child is stored, so once the answer is given the splash must move on to RegActivity.
		idleFor(4);
		assertEquals(RegActivity.class.getName(), next(splash));

		// Asked a second time and answered with the negative button, no further request may be
		// queued, so the count stays at 1.
		checkVersion("http://updates.example/getswupdate.asp");
		answerOffer(AlertDialog.BUTTON_NEGATIVE);
		idleFor(4);
		assertEquals(RegActivity.class.getName(), next(splash));
		assertEquals(1, shadowOf(downloads()).getRequestCount());
	}

	@Test
	public void splashMovesOnWithoutOfferWhenNotNewerOrWhenTheCheckFails() {
		SplashScreen splash = splash().get();
		// The answer is broadcast straight at the splash's receiver with latestVersion 1. The
		// later null check on the dialog shows this must not be treated as newer.
		app.sendBroadcast(new Intent(SplashScreen.UpdateVersionReceiver.PROCESS_RESPONSE).addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("AppVersionResponseMessage", "{\"success\":true,\"latestVersion\":1,\"appURI\":\"" + APP_URI + "\"}"));
		idleFor(4);
		assertEquals(RegActivity.class.getName(), next(splash));

		// For a path the server does not serve, the service must broadcast {"success":false}. The
		// last broadcast is read because earlier ones from this test remain in the list.
		checkVersion("http://updates.example/missing.asp");
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("{\"success\":false}", sent.get(sent.size() - 1).getStringExtra("AppVersionResponseMessage"));
		idleFor(4);
		assertEquals(RegActivity.class.getName(), next(splash));
		// Null only if no AlertDialog was created at any point in this test, covering both
		// answers.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// the children's screen after its Check update menu item was answered
	Studentselect checkUpdateFromMenu() {
		registerFirstChild();
		Studentselect children = start(new Intent(app, Studentselect.class));
		shadowOf(children).clickMenuItem(R.id.checkupdate);
		Intent service = shadowOf(app).getNextStartedService();
		// The menu item must ask for its own fixed URL, which differs from the one used on the
		// splash and at boot.
		assertEquals("http://schoolapp.example/getswupdate.asp", service.getStringExtra("AppVersionRequest"));
		checkVersion(service);
		return children;
	}

	@Test
	public void checkUpdateMenuOffersTheNewerVersion() {
		checkUpdateFromMenu();
		answerOffer(AlertDialog.BUTTON_POSITIVE);
		onlyDownload();
	}

	/**
	 * Returns the activity the screen starts in reply to DOWNLOAD_COMPLETE for id, or null. idle()
	 * lets the receiver run before the check.
	 */
	Intent downloadComplete(Activity screen, long id) {
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * After this, getPackageArchiveInfo for path yields info with the given package name and a
	 * single signature.
	 */
	void archive(String path, String packageName, Signature signature) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = new Signature[] { signature };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, info);
	}

	// the download, as DownloadManager does it: the stub serves a stand-in that is no APK
	static File downloaded(DownloadManager.Request request) throws Exception {
		// Writes the served bytes to the destination the request named, then marks the request
		// successful, as a finished download would be.
		File apk = new File(shadowOf(request).getDestination().getPath());
		apk.getParentFile().mkdirs();
		InputStream in = new URL(APP_URI).openStream();
		// Files.copy without REPLACE_EXISTING throws if the file already exists, so this may run
		// only once per request.
		Files.copy(in, apk.toPath());
		in.close();
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		return apk;
	}

	// Robolectric cannot read an APK's signatures, so the parsed archive is registered for the file
	static final Signature OURS = new Signature("3082010a0282010100c4");

	void signedAsThisApp(File apk) {
		// The installed app's own record is edited in place so that it and the archive both carry
		// OURS, making their signatures equal.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { OURS };
		archive(apk.getPath(), app.getPackageName(), OURS);
	}

	@Test
	public void finishedDownloadOpensTheInstallerOnlyForThisAppSignedAlike() throws Exception {
		Studentselect children = checkUpdateFromMenu();
		answerOffer(AlertDialog.BUTTON_POSITIVE);
		DownloadManager.Request request = onlyDownload();
		long id = shadowOf(request).getId();
		File apk = downloaded(request);
		// Before any archive info is registered, a finished download must open nothing.
		assertNull(downloadComplete(children, id));

		Signature theirs = new Signature("3082010a0282010100d7");
		signedAsThisApp(apk);
		// A completion for an id other than the queued download's must be ignored.
		assertNull(downloadComplete(children, id + 1));
		Intent install = downloadComplete(children, id);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at DownloadManager's URI for the downloaded file, with the
		// package-archive MIME type.
		assertEquals(downloads().getUriForDownloadedFile(id), install.getData());

		// The archive is registered again, first with a different signature and then with a
		// different package name; each alone must stop the installer.
		archive(apk.getPath(), app.getPackageName(), theirs);
		assertNull(downloadComplete(children, id));
		archive(apk.getPath(), "com.example.other", OURS);
		assertNull(downloadComplete(children, id));
	}

	@Test
	public void aDownloadStartedOnTheSplashInstallsAfterTheSplashHasClosed() throws Exception {
		ActivityController<SplashScreen> splash = splash();
		checkVersion("http://updates.example/getswupdate.asp");
		answerOffer(AlertDialog.BUTTON_POSITIVE);
		DownloadManager.Request request = onlyDownload();
		idleFor(4);
		assertEquals(RegActivity.class.getName(), next(splash.get()));
		// The splash is destroyed before the download ends, to show that installing does not
		// depend on it. The shadow still records what it started.
		splash.pause().stop().destroy();
		signedAsThisApp(downloaded(request));
		Intent install = downloadComplete(splash.get(), shadowOf(request).getId());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(downloads().getUriForDownloadedFile(shadowOf(request).getId()), install.getData());
	}

	@Test
	public void bootStartsTheVersionCheckOnlyWhenOnline() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// Boot must use the same check URL as the splash tests.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateVersionWebService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://updates.example/getswupdate.asp", service.getStringExtra("AppVersionRequest"));

		// With no active network, the boot broadcast must start no service at all.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
