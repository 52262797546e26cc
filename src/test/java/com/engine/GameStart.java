/*
 * Runs one start under Robolectric and prints the view tree, the latest toast, the pak list and
 * the engine calls instead of asserting, for inspecting what a given expansion file does.
 */
package com.engine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// ---------------------------------------------------------------
// Starts GameActivity as a phone would and prints what the player sees.
// mvn -q test -Dtest=GameStart [-Dobb=FILE]
// ---------------------------------------------------------------
public class GameStart extends GameFixture {

	@Test
	public void start() throws Exception {
		// the player's Allow
		grantStorage();
		String obb = System.getProperty("obb");
		// Without -Dobb no expansion file exists in the fresh storage.
		if (obb != null)
			Files.copy(new File(obb).toPath(), expansionFile().toPath(), StandardCopyOption.REPLACE_EXISTING);

		// The host's part: the download service, created for the activity's bind and start.
		ServiceController<SampleDownloaderService> service = bindDownloadService();
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		Intent started = shadowOf(app()).getNextStartedService();
		// The activity may start no service; then there is nothing to deliver.
		if (started != null)
			service.withIntent(started).startCommand(0, 1);
		// Idling runs the work the service and activity posted, so the printed screen reflects it.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("=== screen ===");
		print(activity.findViewById(android.R.id.content), "");
		System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("pak files: \"" + activity.getPakFilesList() + "\"");
		System.out.println("=== engine ===");
		for (String call : engineCalls())
			System.out.println(call);
	}

	/**
	 * Prints one line per view, indented two spaces per level, with its id name, a hidden mark and
	 * any text, then recurses into children.
	 */
	private static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		// Views without an id print only their class name.
		if (view.getId() != View.NO_ID)
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		if (view.getVisibility() != View.VISIBLE)
			line += " (hidden)";
		if (view instanceof TextView)
			line += " \"" + ((TextView) view).getText() + "\"";
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
