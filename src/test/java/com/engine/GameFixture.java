/*
 * Base for every Robolectric test here: each test gets fresh shared storage, and the helpers grant
 * storage, build the main expansion zip, make the download service bindable and launch the game.
 * Tests then read results through the game view layout, the SDK's log tags and the Engine tag,
 * where calls to the native engine appear in order.
 */
package com.engine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// ---------------------------------------------------------------
// What the tests share: the device's side and the engine's log
// ---------------------------------------------------------------
@RunWith(RobolectricTestRunner.class)
public abstract class GameFixture {

	/** A phone's shared storage, which holds the obb folder; Robolectric has none by itself. */
	@Before
	public void insertStorage() {
		// Runs before every test with a new temporary directory, so no expansion file carries over
		// between tests.
		ShadowEnvironment.addExternalDir(RuntimeEnvironment.getTempDirectory().create("sdcard").toString());
	}

	/** A game with a product and a newsletter button, as games subclass GameActivity. */
	public static class Game extends GameActivity {
		@Override
		public String getProductID() {
			return "game.full";
		}

		@Override
		public Button createNewsletterButton(RelativeLayout parentLayout) {
			Button button = new Button(this);
			// Adding it to the parent makes it the third child of the game view, after the GL view
			// and edit field, which is where PublisherTest looks for it.
			parentLayout.addView(button);
			return button;
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void grantStorage() {
		// The same two permissions DownloadTest expects the activity to request.
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
	}

	/** Where the phone keeps the main expansion file for version code 1. */
	static File expansionFile() {
		return new File(app().getObbDir(), "main.1.com.engine.obb");
	}

	/** The main expansion file, its entries stored uncompressed: name, bytes, name, bytes... */
	static File writeExpansionFile(Object... namesAndContents) throws IOException {
		File file = expansionFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				// Arguments alternate name and byte array; an odd count fails with
				// ArrayIndexOutOfBoundsException and a wrong type with ClassCastException.
				byte[] content = (byte[]) namesAndContents[i + 1];
				ZipEntry entry = new ZipEntry((String) namesAndContents[i]);
				CRC32 crc = new CRC32();
				crc.update(content);
				// A STORED entry needs its size and CRC before putNextEntry, or ZipOutputStream
				// throws; storing keeps each entry's bytes contiguous in the file.
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(content.length);
				entry.setCrc(crc.getValue());
				zip.putNextEntry(entry);
				zip.write(content);
			}
		}
		return file;
	}

	/** Starts the game as a player would, with storage granted and an expansion file in place. */
	static <T extends GameActivity> T launch(Class<T> game) throws IOException {
		grantStorage();
		// Two .pak entries and one other, so the activity's pak list is expected to be "a.pak
		// c.pak".
		writeExpansionFile("a.pak", "A".getBytes(), "b.txt", "B".getBytes(), "c.pak", "CC".getBytes());
		return Robolectric.buildActivity(game).setup().get();
	}

	/** The host's part that Robolectric leaves out: the download service for the activity's bind. */
	static ServiceController<SampleDownloaderService> bindDownloadService() {
		Intent intent = new Intent(app(), SampleDownloaderService.class);
		ServiceController<SampleDownloaderService> service =
				Robolectric.buildService(SampleDownloaderService.class, intent).create();
		// Registering the service's binder makes the activity's bindService reach this instance;
		// the controller is returned so tests can deliver a start command.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SampleDownloaderService.class),
				service.get().onBind(intent));
		return service;
	}

	/** The game view's layout: the GL view, then the soft keyboard's edit field. */
	static ViewGroup gameView(Activity activity) {
		// The content frame's first child is the game layout.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** What the native engine received, in order. */
	static List<String> engineCalls() {
		return logs("Engine");
	}
}
