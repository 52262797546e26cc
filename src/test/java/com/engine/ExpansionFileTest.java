/*
 * Checks how GameActivity reads the expansion zip: descriptors for entries stored in it, starting
 * anyway from a file that is not a zip, and saving a picture held in the zip to the gallery.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class ExpansionFileTest extends GameFixture {

	@Test
	public void assetDescriptorsPointAtEntriesInsideExpansionFile() throws Exception {
		launch(GameActivity.class);

		AssetsFileDescriptorData data = (AssetsFileDescriptorData) GameActivity.GetAssetsFileDescriptorData("c.pak");
		// Reading Length bytes from Offset in the raw file yields the entry's content, which works
		// because launch stores entries uncompressed.
		byte[] bytes = new byte[(int) data.Length];
		try (FileInputStream in = new FileInputStream(expansionFile())) {
			in.skip(data.Offset);
			in.read(bytes);
		}
		assertEquals("CC", new String(bytes));
		// Repeated lookups share one open descriptor, and unknown names give null.
		assertSame(data.FD, ((AssetsFileDescriptorData) GameActivity.GetAssetsFileDescriptorData("c.pak")).FD);
		assertNull(GameActivity.GetAssetsFileDescriptorData("missing.pak"));

		GameActivity.FreeAssetDescriptor("c.pak");
		// Freeing closes the shared descriptor; the next lookup opens a new one.
		assertFalse(data.FD.valid());
		assertNotSame(data.FD, ((AssetsFileDescriptorData) GameActivity.GetAssetsFileDescriptorData("c.pak")).FD);
	}

	@Test
	public void unreadableExpansionFileStillStartsGameWithoutPaks() throws Exception {
		grantStorage();
		try (FileOutputStream out = new FileOutputStream(writeExpansionFile())) {
			// Content that is not a zip must not stop the start: the engine still gets onCreate,
			// with no pak files and no descriptors.
			out.write("not a zip".getBytes());
		}
		bindDownloadService();
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		assertTrue(engineCalls().get(0).startsWith("onCreate"));
		assertEquals("", activity.getPakFilesList());
		assertNull(GameActivity.GetAssetsFileDescriptorData("a.pak"));
	}

	@Test
	public void saveImageToGalleryReadsShotFromExpansionFile() throws Exception {
		grantStorage();
		byte[] png;
		try (InputStream in = app().getAssets().open("shots/x.png")) {
			png = in.readAllBytes();
		}
		writeExpansionFile("shots/x.png", png);
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		// The first call inserts one MediaStore row named after the last path part; the missing
		// name only logs and inserts nothing.
		activity.saveImageToGallery("shots/x.png");
		activity.saveImageToGallery("shots/missing.png");

		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
		assertEquals(1, inserts.size());
		assertEquals("x.png", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		assertTrue(logs("GameActivity").contains("saveImageToGallery : can't find descriptor"));
	}
}
