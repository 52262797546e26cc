/*
 * Checks a normal start with an expansion file present: the game view layout, the pak list, the
 * first-launch preference and the exact arguments of onCreate; then that lifecycle, configuration,
 * back and memory events, soft keyboard input and runOnGLThread reach the engine as expected.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LaunchTest extends GameFixture {

	@Test
	public void launchWithExpansionFileShowsGameViewAndStartsEngine() throws Exception {
		GameActivity activity = launch(GameActivity.class);

		assertTrue(gameView(activity).getChildAt(0) instanceof GLView);
		// The soft keyboard's edit field starts hidden.
		assertEquals(View.GONE, gameView(activity).getChildAt(1).getVisibility());
		// Only .pak entries are listed, space-separated in zip order; b.txt is left out.
		assertEquals("a.pak c.pak", activity.getPakFilesList());
		assertEquals("true", activity.getSharedPreferences("GameActivity", 0).getString("FirstLaunch", null));

		String onCreate = engineCalls().get(0);
		// The line must match field for field up to versionName, so adding or reordering onCreate
		// arguments changes it.
		assertTrue(onCreate, onCreate.startsWith("onCreate assets=yes sdk=35 packageCodePath=" + activity.getPackageCodePath()
				+ " cachePath=" + activity.getCacheDir().getAbsolutePath()
				+ " externalCachePath=" + activity.getExternalCacheDir().getAbsolutePath()
				+ " filesPath=" + activity.getFilesDir().getAbsolutePath()
				+ " language=en orientation=" + activity.getResources().getConfiguration().orientation
				+ " flag=true versionName=1.0"));
	}

	@Test
	public void lifecycleEventsReachEngineOnceEach() throws Exception {
		grantStorage();
		writeExpansionFile("a.pak", new byte[1]);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = controller.get();

		// With the pause flag off, the pause below is not passed to the engine but the resume is,
		// which gives the two onResume calls in a row.
		activity.setPauseGlThreadFlag(false);
		controller.pause().resume();
		activity.setPauseGlThreadFlag(true);
		activity.onBackPressed();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		activity.onConfigurationChanged(landscape);
		// Landscape is orientation 2 in Configuration, hence "onOrientationChanged 2".
		activity.onLowMemory();
		controller.pause().stop().destroy();

		List<String> calls = engineCalls();
		// The first two calls, starting with onCreate, are skipped; every later event must appear
		// exactly once and in this order.
		assertEquals(Arrays.asList("onStart", "onResume", "onResume", "onBackPressed", "onOrientationChanged 2",
				"onMemoryWarning", "onPause", "onStop", "onDestroy"), calls.subList(2, calls.size()));
	}

	@Test
	public void softKeyboardTextReachesEngineWhileShown() throws Exception {
		GameActivity activity = launch(GameActivity.class);
		EditText edit = (EditText) gameView(activity).getChildAt(1);

		activity.showInputDialog("abc", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isSoftKbActive());
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals("abc", edit.getText().toString());
		// Clearing the log leaves only the calls made below.
		ShadowLog.clear();
		edit.append("d");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Appending sends the whole text once; the IME done action and the Enter key each send
		// OnDonePressed, the key counting once for its down and up pair.
		assertEquals(Arrays.asList("OnEditTextChanged abcd", "OnDonePressed", "OnDonePressed"), engineCalls());

		activity.showInputDialog("", false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isSoftKbActive());
		assertEquals(View.GONE, edit.getVisibility());
		ShadowLog.clear();
		// Once the field is hidden, text changes are no longer forwarded.
		edit.setText("hidden");
		assertEquals(Arrays.asList(), engineCalls());
	}

	@Test
	public void runOnGLThreadRunsOnGameViewThread() throws Exception {
		GameActivity activity = launch(GameActivity.class);
		final Thread[] ranOn = new Thread[1];
		final CountDownLatch done = new CountDownLatch(1);
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				ranOn[0] = Thread.currentThread();
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertNotEquals(Thread.currentThread(), ranOn[0]);
		// GLSurfaceView names its render thread starting with GLThread, so this shows the runnable
		// ran there and not on the test thread.
		assertTrue(ranOn[0].getName(), ranOn[0].getName().startsWith("GLThread"));
	}
}
