/*
 * Checks that GameActivity's publisher calls reach the SDK, read back through its log tags:
 * support and legal pages, rating and feedback, the newsletter button in the Game subclass, ad
 * placement notifications that set the external pause, and game event reporting with its
 * arguments.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.bigfishgames.bfglib.NSNotificationCenter;

import org.junit.Test;

import java.util.Arrays;

public class PublisherTest extends GameFixture {

	@Test
	public void publisherPagesAndRatingReachSdk() throws Exception {
		GameActivity activity = launch(GameActivity.class);

		activity.showSupport();
		activity.showPrivacy();
		activity.showTerms();
		activity.showMoreGames();
		activity.showMainMenuRating();
		activity.showRating();
		activity.mainMenuGiveFeedback();

		// showMainMenuRating and showRating map to different rating calls, the second one logged
		// as a significant event.
		assertEquals(Arrays.asList("showSupport", "showPrivacy", "showTerms", "showMoreGames"), logs("bfgManager"));
		assertEquals(Arrays.asList("mainMenuRateApp", "userDidSignificantEvent", "mainMenuGiveFeedback"),
				logs("bfgRating"));
		// The rate button is expected to be available here.
		assertTrue(activity.canShowMainMenuRateButton());
	}

	@Test
	public void newsletterButtonFollowsEngineAndBackKey() throws Exception {
		Game activity = launch(Game.class);
		// The Game subclass adds the button as the third child, and it starts hidden.
		View button = gameView(activity).getChildAt(2);
		assertEquals(View.GONE, button.getVisibility());

		// The sent flag is stored and read back as set, either way.
		activity.setNewsletterSent(true);
		assertTrue(activity.getNewsletterSent());
		activity.setNewsletterSent(false);
		assertFalse(activity.getNewsletterSent());

		activity.displayNewsletterBtn(true);
		// Showing the button is posted, so it is visible only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, button.getVisibility());
		// Back hides the button and is still passed to the engine.
		activity.onBackPressed();
		assertEquals(View.GONE, button.getVisibility());
		assertTrue(engineCalls().contains("onBackPressed"));

		activity.displayNewsletterBtn(true);
		shadowOf(Looper.getMainLooper()).idle();
		// A click hides the button and opens the newsletter once.
		button.performClick();
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(Arrays.asList("displayNewsletter"), logs("bfgSplash"));
	}

	@Test
	public void adPlacementsPauseTheGame() throws Exception {
		Game activity = launch(Game.class);

		// Content loaded sets the external pause, and content closed clears it.
		NSNotificationCenter.defaultCenter().postNotification("BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED", null);
		assertTrue(activity.getExternalPause());
		NSNotificationCenter.defaultCenter().postNotification("BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED", null);
		assertFalse(activity.getExternalPause());
	}

	@Test
	public void gameReportingReachesSdk() throws Exception {
		GameActivity activity = launch(GameActivity.class);

		activity.logMainMenuShown();
		activity.logRateMainMenuCanceled();
		activity.logOptionsShown();
		activity.logLevelStart("1");
		activity.logLevelFinished("1");
		activity.logMiniGameStart("mg");
		activity.logMiniGameSkipped("mg");
		activity.logMiniGameFinished("mg");
		activity.logAchievementEarned("ach");
		activity.logIAPButtonTapped(3);
		activity.logGameCompleted();
		activity.logGameHintRequested();
		activity.logPurchaseMainMenuShown();
		activity.logPurchaseMainMenuClosed();
		activity.logPurchasePayWallShown("wall");
		// Each call is logged once, in call order, with its argument appended after a space.
		activity.logPurchasePayWallClosed("wall");

		assertEquals(Arrays.asList("logMainMenuShown", "logRateMainMenuCanceled", "logOptionsShown", "logLevelStart 1",
				"logLevelFinished 1", "logMiniGameStart mg", "logMiniGameSkipped mg", "logMiniGameFinished mg",
				"logAchievementEarned ach", "logIAPButtonTapped 3", "logGameCompleted", "logGameHintRequested",
				"logPurchaseMainMenuShown", "logPurchaseMainMenuClosed", "logPurchasePayWallShown wall",
				"logPurchasePayWallClosed wall"), logs("bfgGameReporting"));
	}
}
