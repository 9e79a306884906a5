/*
 * Drives the main menu screen under Robolectric and checks what a player sees and what is kept
 * across restarts: the name request, the size and language combos, audio, sharing, the rating
 * prompt, and saving or continuing a game. Each test launches the screen through Launcher, presses
 * its views, and catches the screens it starts with Play.opened, handing their results back with
 * Play.handBack. A launch with no stored name first starts the name request, so most tests consume
 * that intent before looking for the next one. restart destroys the screen and launches a new one,
 * so values that survive it were stored in the preferences.
 */
package com.torvitra.puzzlechristmas;

import static com.torvitra.puzzlechristmas.Play.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cat.lib.timers.TimerEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Trims the texts Launcher.shownTexts collects from the view, so padding around them doesn't
	 * matter.
	 */
	private static String text(MainActivity activity, int id)
	{
		return Launcher.shownTexts(activity.findViewById(id)).trim();
	}
	
	/**
	 * Returns the resource id the ImageView's drawable was built from, which tells which icon is
	 * shown without comparing pixels.
	 */
	private static int shownImage(MainActivity activity, int id)
	{
		return shadowOf(((ImageView)activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
	
	/**
	 * Reads the screen's own preferences; String.valueOf turns a missing key into "null" and
	 * stored ints or booleans into their text, so one string comparison fits every type.
	 */
	private static String setting(MainActivity activity, String name)
	{
		return String.valueOf(activity.getPreferences(Context.MODE_PRIVATE).getAll().get(name));
	}
	
	/**
	 * Picks option index of the combo that main just opened and hands its result back.
	 */
	private static void pick(MainActivity activity, int index)
	{
		// The combo must be the next started screen, and opened consumes that intent, so each pick
		// needs its own click on the field or button first.
		ComboActivity combo = Play.opened(activity, ComboActivity.class);
		// A negative index closes the combo with Cancel instead of choosing; index 1, for
		// instance, clicks the second option row.
		if (index < 0)
			combo.findViewById(R.id.btnCancel).performClick();
		else
			((ViewGroup)combo.findViewById(R.id.comboSurface)).getChildAt(index).performClick();
		// The combo must have finished for its result to reach main, so the click has to come
		// first.
		Play.handBack(activity, combo);
	}
	
	private static ActivityController<MainActivity> restart(ActivityController<MainActivity> controller) throws Exception
	{
		// Takes the old screen through its whole shutdown before the new launch, so anything it
		// saves on pause or stop is in the preferences the next one reads.
		controller.pause().stop().destroy();
		return Launcher.launch(300);
	}
	
	@Test
	public void startShowsMainMenuAndAsksForName() throws Exception
	{
		MainActivity activity = Launcher.launch(1500).get();
		// With nothing stored, the size field shows 3x3, Continue is hidden because no game is
		// saved, the records table has only its empty row, and the name request is started.
		assertEquals("3x3", ((EditText)activity.findViewById(R.id.eMida)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPlay).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btnContinue).getVisibility());
		assertEquals("List empty", text(activity, R.id.recordSurface));
		assertEquals(RequestNameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
	
	@Test
	public void nameIsKeptOnAcceptAndNotOnCancelBackOrEmpty() throws Exception
	{
		ActivityController<MainActivity> controller = Launcher.launch(300);
		// The first launch started the name request, so accepting "Anna" here is what stores the
		// name.
		RequestNameActivity request = Play.opened(controller.get(), RequestNameActivity.class);
		((EditText)request.findViewById(R.id.eNewName)).setText("Anna");
		request.findViewById(R.id.btnAccept).performClick();
		Play.handBack(controller.get(), request);
		
		controller = restart(controller);
		MainActivity activity = controller.get();
		// With a name stored, the new screen starts nothing on its own.
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.btnName).performClick();
		request = Play.opened(activity, RequestNameActivity.class);
		assertEquals("Anna", ((EditText)request.findViewById(R.id.eNewName)).getText().toString());
		((EditText)request.findViewById(R.id.eNewName)).setText("Bob");
		// Cancel, the back key and an accepted empty name follow; none of them may replace the
		// stored name, which the later check of SETTING_PLAYER_NAME confirms.
		request.findViewById(R.id.btnCancel).performClick();
		Play.handBack(activity, request);
		activity.findViewById(R.id.btnName).performClick();
		request = Play.opened(activity, RequestNameActivity.class);
		Play.back(request);
		Play.handBack(activity, request);
		activity.findViewById(R.id.btnName).performClick();
		request = Play.opened(activity, RequestNameActivity.class);
		((EditText)request.findViewById(R.id.eNewName)).setText("");
		request.findViewById(R.id.btnAccept).performClick();
		Play.handBack(activity, request);
		assertEquals("Anna", setting(activity, MainActivity.SETTING_PLAYER_NAME));
		activity.findViewById(R.id.btnName).performClick();
		// The stored name goes to the request screen as its NAME extra, which is how the field
		// showed "Anna" above.
		assertEquals("Anna", shadowOf(activity).getNextStartedActivity().getStringExtra("NAME"));
	}
	
	@Test
	public void sizeChoiceShowsAndBuildsTheNextGameAndCancelKeepsIt() throws Exception
	{
		ActivityController<MainActivity> controller = Launcher.launch(300);
		MainActivity activity = controller.get();
		// Drops the name request started at launch so the next opened finds the combo.
		shadowOf(activity).getNextStartedActivity();
		activity.findViewById(R.id.eMida).performClick();
		ComboActivity combo = Play.opened(activity, ComboActivity.class);
		// After the title the rows are 3x3, 4x4, 5x5 and Auto, so index 1 below picks 4x4 and
		// index 3 picks Auto; Cancel is cut from the text before comparing.
		assertEquals("Size\n3x3\n4x4\n5x5\nAuto", Launcher.shownTexts(combo.getWindow().getDecorView()).replace("\nCancel", "").trim());
		// The combo built above is left open; a fresh click starts another one for pick to
		// consume.
		activity.findViewById(R.id.eMida).performClick();
		pick(activity, 1);
		activity.findViewById(R.id.eMida).performClick();
		// Cancelling the second combo must keep 4x4.
		pick(activity, -1);
		assertEquals("4x4", ((EditText)activity.findViewById(R.id.eMida)).getText().toString());
		activity = restart(controller).get();
		shadowOf(activity).getNextStartedActivity();
		assertEquals("4x4", ((EditText)activity.findViewById(R.id.eMida)).getText().toString());
		GamePagePlay page = Play.playAndWaitStir(activity);
		// The number of rows of arrPuzzle follows the chosen size.
		assertEquals(4, ((int[][])get(page, "arrPuzzle")).length);
		
		// Back leaves the game for the menu so the size can be changed again.
		Play.back(activity);
		activity.findViewById(R.id.eMida).performClick();
		pick(activity, 3);
		page = Play.playAndWaitStir(activity);
		assertEquals("Auto: 13 mm blocks across 320 px, raised to 5", 5, ((int[][])get(page, "arrPuzzle")).length);
	}
	
	@Test
	public void languageChangesFlagAndTextsAndIsKeptAfterRestart() throws Exception
	{
		ActivityController<MainActivity> controller = Launcher.launch(300);
		MainActivity activity = controller.get();
		shadowOf(activity).getNextStartedActivity();
		activity.findViewById(R.id.btnLanguage).performClick();
		ComboActivity combo = Play.opened(activity, ComboActivity.class);
		// Index 1 below is Español, the second language row.
		assertEquals("Language\nCatalà\nEspañol\nEnglish\nItaliano\nFrançais\nPortuguês\nCancel", Launcher.shownTexts(combo.getWindow().getDecorView()).trim());
		activity.findViewById(R.id.btnLanguage).performClick();
		pick(activity, 1);
		assertEquals(R.drawable.idioma_es, shownImage(activity, R.id.btnLanguage));
		assertEquals("Jugar", text(activity, R.id.btnPlay));
		// getString now returns the Spanish text, so the choice changes the resources the activity
		// reads, not only the labels on screen.
		assertEquals("Movimientos: ", activity.getString(R.string.bar_label_time));
		
		controller = restart(controller);
		activity = controller.get();
		assertEquals(R.drawable.idioma_es, shownImage(activity, R.id.btnLanguage));
		assertEquals("Jugar", text(activity, R.id.btnPlay));
		activity.findViewById(R.id.btnName).performClick();
		RequestNameActivity request = Play.opened(activity, RequestNameActivity.class);
		// The name request started after the restart is in Spanish too, so the choice reaches the
		// screens main opens.
		assertTrue(Launcher.shownTexts(request.getWindow().getDecorView()).startsWith("¿Cómo te llamas?"));
	}
	
	@Test
	public void audioButtonSwapsIconAndMutesTheGame() throws Exception
	{
		MainActivity activity = Launcher.launch(300).get();
		// The SoundManager is reached through private fields of the game view and its page, so the
		// same instance can be checked after each click.
		SoundManager sounds = get(get(get(activity, "gameView"), "gamePagePlay"), "soundManager");
		activity.findViewById(R.id.btnAudio).performClick();
		assertEquals(R.drawable.audio2, shownImage(activity, R.id.btnAudio));
		assertTrue(sounds.isMute());
		activity.findViewById(R.id.btnAudio).performClick();
		assertEquals(R.drawable.audio, shownImage(activity, R.id.btnAudio));
		assertFalse(sounds.isMute());
	}
	
	@Test
	public void shareSendsTheFilledTextToAChooser() throws Exception
	{
		MainActivity activity = Launcher.launch(300).get();
		// Discards the name request started at launch.
		shadowOf(activity).getNextStartedActivity();
		activity.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the SEND intent whose text is checked.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Play Christmas Puzzle, a Christmas sliding puzzle: " + MainActivity.GOOGLE_PLAY, send.getStringExtra(Intent.EXTRA_TEXT));
	}
	
	@Test
	public void fifthGameAsksForARatingUnlessVotedAndTheCountIsKept() throws Exception
	{
		ActivityController<MainActivity> controller = Launcher.launch(300);
		MainActivity activity = controller.get();
		shadowOf(activity).getNextStartedActivity();
		// Each turn starts a game; the first four start no other screen and are left with back,
		// while the fifth stays open so its vote screen is the next started one.
		for (int game = 1; game <= 5; game++)
		{
			activity.findViewById(R.id.btnPlay).performClick();
			Launcher.run(50);
			if (game < 5)
			{
				assertNull(shadowOf(activity).getNextStartedActivity());
				Play.back(activity);
			}
		}
		GooglePlayVoteActivity vote = Play.opened(activity, GooglePlayVoteActivity.class);
		vote.findViewById(R.id.btnAlreadyVoted).performClick();
		Play.handBack(activity, vote);
		// Settings are read after pause, the point where this test expects the game count and the
		// vote flag to be written.
		controller.pause();
		assertEquals("5", setting(activity, MainActivity.SETTING_CONTADOR_PARTIDES));
		assertEquals("true", setting(activity, MainActivity.SETTING_GOOGLE_PLAY_VOTED));
	}
	
	@Test
	public void ratingScreenButtonsCloseWithTheirCodes() throws Exception
	{
		MainActivity activity = Launcher.launch(300).get();
		shadowOf(activity).getNextStartedActivity();
		int[] buttons = {R.id.btnGotoGoogle, R.id.btnAnotherDay, R.id.btnAlreadyVoted};
		for (int idx = 0; idx < buttons.length; idx++)
		{
			// Opened directly each turn; the results are never handed back to main here.
			activity.openVotaGooglePlay();
			GooglePlayVoteActivity vote = Play.opened(activity, GooglePlayVoteActivity.class);
			vote.findViewById(buttons[idx]).performClick();
			assertTrue(vote.isFinishing());
			// Button order gives the codes: btnGotoGoogle closes with 1, btnAnotherDay with 2 and
			// btnAlreadyVoted with 3.
			assertEquals(idx + 1, shadowOf(vote).getResultCode());
			// Only the first button also starts an intent, whose data is GOOGLE_PLAY.
			if (idx == 0)
				assertEquals(MainActivity.GOOGLE_PLAY, shadowOf(vote).getNextStartedActivity().getDataString());
		}
	}
	
	@Test
	public void backSavesTheGameAndContinueRestoresItAlsoAfterARestart() throws Exception
	{
		ActivityController<MainActivity> controller = Launcher.launch(300);
		MainActivity activity = controller.get();
		GamePagePlay page = Play.playAndWaitStir(activity);
		java.util.Vector<int[]> movings = get(page, "vecMovings");
		// Taps the cell held in the entry before the last of vecMovings, making one player move so
		// a game in progress is saved.
		Play.tapTile(Play.gameView(activity), page, movings.get(movings.size() - 2)[0], movings.get(movings.size() - 2)[1]);
		// The "time" field is removed before comparing, since elapsed time changes between save
		// and restore.
		String game = page.getJsonGame().replaceAll("\"time\":\\d+", "");
		// Back from the game saves it, which is what makes Continue visible.
		Play.back(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnContinue).getVisibility());
		activity.findViewById(R.id.btnContinue).performClick();
		Launcher.run(100);
		assertEquals(game, ((GamePagePlay)get(Play.gameView(activity), "gamePagePlay")).getJsonGame().replaceAll("\"time\":\\d+", ""));
		
		controller = restart(controller);
		activity = controller.get();
		activity.findViewById(R.id.btnContinue).performClick();
		Launcher.run(300);
		page = get(Play.gameView(activity), "gamePagePlay");
		assertEquals(game, page.getJsonGame().replaceAll("\"time\":\\d+", ""));
		// A game continued from saved data comes back with lockPuzzleInit set.
		assertTrue((boolean)get(page, "lockPuzzleInit"));
	}
	
	@Test
	public void pauseSavesAndStopsTheGameTimerAndResumeRestartsIt() throws Exception
	{
		ActivityController<MainActivity> controller = Launcher.launch(300);
		MainActivity activity = controller.get();
		Play.playAndWaitStir(activity);
		TimerEx timer = get(Play.gameView(activity), "timerEx");
		controller.pause();
		// Status 0 after pause and 1 after resume are the two timer states this test tells apart;
		// the game is already saved to preferences at the pause.
		assertEquals(0, timer.getStatus());
		assertTrue(setting(activity, MainActivity.SETTING_PARTIDA).contains("\"puzzle\""));
		controller.resume();
		assertEquals(1, timer.getStatus());
	}
}
