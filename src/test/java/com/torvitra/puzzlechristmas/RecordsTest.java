/*
 * Checks the records table on the main screen against a records server started from settings, and
 * the records the app sends to it. Each install uses a random id, and send posts addRecord
 * requests for other players before main is launched and its table awaited; ended or abandoned
 * games send records of their own. Rows are read as their texts joined by spaces, and the own
 * record is told apart by its background colour.
 */
package com.torvitra.puzzlechristmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.EditText;

import cat.lib.cript.CriptUtils;
import cat.lib.errors.ErrorEx;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.StreamUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest
{
	/**
	 * A new id each run; before each test it is stored as the install's SETTING_UUID, so records
	 * sent with it are the ones main treats as its own.
	 */
	private static final String ME = UUID.randomUUID().toString();
	private StandInServer server;
	
	@Before
	public void startServer() throws Exception
	{
		// Started before each test and stopped after it.
		server = StandInServer.startFromSettings();
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
				.putString(MainActivity.SETTING_UUID, ME).commit();
	}
	
	@After
	public void stopServer()
	{
		server.stop();
	}
	
	/**
	 * Another player's install sends a record, as the app does.
	 */
	private static String send(String idUser, String name, long score, String crc) throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "addRecord");
		// The score travels as bookCript of its text and crc is whatever the caller gives, so a
		// test can send one that doesn't match.
		params.put("rows", 20);
		params.put("name", name);
		params.put("sco", CriptUtils.bookCript(String.valueOf(score), new ErrorEx()));
		params.put("crc", crc);
		params.put("game", "puzzlechristmas0");
		params.put("idUser", idUser);
		ErrorEx error = new ErrorEx();
		String url = MainActivity.RECORDS_URL + "/apis";
		// Errors from the request land in the shared ErrorEx, and the assertion below fails the
		// test on any.
		HttpURLConnection conn = HttpUtils.requestUrlConnection(url, 1, HttpUtils.encodeParams(params), null, null, 5000, error);
		String answer = StreamUtils.inputStreamToString(HttpUtils.getInputStream(conn, url, error), "utf-8", error);
		assertEquals(null, error.getError());
		return answer;
	}
	
	private static String line(MainActivity activity, int row)
	{
		ViewGroup table = activity.findViewById(R.id.recordSurface);
		// A missing table or a row past the end reads as "", which lets waitFor poll before the
		// table is built.
		return table == null || table.getChildCount() <= row ? "" : Launcher.shownTexts(table.getChildAt(row)).replace('\n', ' ').trim();
	}
	
	private static int background(MainActivity activity, int row)
	{
		return ((ColorDrawable)((ViewGroup)activity.findViewById(R.id.recordSurface)).getChildAt(row).getBackground()).getColor();
	}
	
	private static MainActivity launchAndWaitTable(String firstLine) throws Exception
	{
		MainActivity activity = Launcher.launch(200).get();
		// Waits until the first row starts with the given text, since the table is filled after
		// launch.
		Play.waitFor("the records table", () -> line(activity, 0).startsWith(firstLine));
		return activity;
	}
	
	@Test
	public void tableRanksTheTopAndAddsTheOwnRecordPastItHighlighted() throws Exception
	{
		// 21 players score 1000 down to 980, one more than the 20 ranked rows shown, with Me far
		// below at 10.
		for (int player = 0; player < 21; player++)
			send("other" + player, "P" + player, 1000 - player, CriptUtils.md5Cript(String.valueOf(1000 - player)));
		send(ME, "Me", 10, CriptUtils.md5Cript("10"));
		MainActivity activity = launchAndWaitTable("#1");
		
		ViewGroup table = activity.findViewById(R.id.recordSurface);
		assertEquals(21, table.getChildCount());
		assertEquals("#1 P0 1000", line(activity, 0));
		assertEquals("#20 P19 981", line(activity, 19));
		// An own record outside the top 20 gets a 21st row, marked with + instead of #, and
		// highlighted.
		assertEquals("+20 Me 10", line(activity, 20));
		assertEquals(Color.argb(34, 191, 0, 0), background(activity, 20));
	}
	
	@Test
	public void currentRecordInsideTheTopIsHighlightedOnItsOwnRow() throws Exception
	{
		for (int player = 0; player < 4; player++)
			send("other" + player, "P" + player, 100 - 20 * player, CriptUtils.md5Cript(String.valueOf(100 - 20 * player)));
		send(ME, "Me", 70, CriptUtils.md5Cript("70"));
		MainActivity activity = launchAndWaitTable("#1");
		
		assertEquals("#3 Me 70", line(activity, 2));
		assertEquals(Color.argb(34, 191, 0, 0), background(activity, 2));
		assertEquals(Color.rgb(248, 248, 248), background(activity, 3));
	}
	
	@Test
	public void recordWhoseChecksumDoesNotMatchIsRefused() throws Exception
	{
		// The crc is of "1" while the score is 9999, so the server answers ERROR_CRC with no
		// records.
		String answer = send("cheater", "Cheat", 9999, CriptUtils.md5Cript("1"));
		assertTrue(answer, answer.contains("\"result\":\"ERROR_CRC\"") && answer.contains("\"records\":[]"));
		MainActivity activity = launchAndWaitTable("List empty");
		// Only the empty-list row is shown.
		assertEquals(1, ((ViewGroup)activity.findViewById(R.id.recordSurface)).getChildCount());
	}
	
	@Test
	public void backWithANewBestTotalSendsItUnderNoname() throws Exception
	{
		MainActivity activity = launchAndWaitTable("List empty");
		GamePagePlay page = Play.playAndWaitStir(activity);
		Play.solve(Play.gameView(activity), page);
		long score = page.getScore();
		Play.back(activity);
		// With no name stored, the record goes out as noname with the page's score.
		Play.waitFor("the sent record", () -> line(activity, 0).equals("#1 noname " + score));
	}
	
	/**
	 * Continues a saved game whose last picture is two moves from solved and solves it.
	 */
	private static MainActivity launchOneSolveFromTheEnd() throws Exception
	{
		// The void is at the bottom-left; tapping (1,2) and then (2,2) slides 6 and 7 left,
		// leaving the grid ordered with the void last.
		GamePagePlay page = Play.continueWith(Play.savedGame("[[0,1,2],[3,4,5],[-1,6,7]]", 0, true));
		MainActivity activity = (MainActivity)page.getActivity();
		Play.tapTile(Play.gameView(activity), page, 1, 2);
		Play.tapTile(Play.gameView(activity), page, 2, 2);
		Launcher.run(100);
		return activity;
	}
	
	@Test
	public void gameEndAcceptSendsTheRecordAndTheTableShowsIt() throws Exception
	{
		MainActivity activity = launchOneSolveFromTheEnd();
		GameScoreActivity score = Play.opened(activity, GameScoreActivity.class);
		// The score screen also offers sharing with the scored points.
		assertEquals("You scored 7400 points", ((android.widget.TextView)score.findViewById(R.id.scoreText)).getText().toString());
		score.findViewById(R.id.btnShare).performClick();
		Intent share = shadowOf(score).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I scored 7400 points in Christmas Puzzle! " + MainActivity.GOOGLE_PLAY, share.getStringExtra(Intent.EXTRA_TEXT));
		((EditText)score.findViewById(R.id.eNewName)).setText("Winner");
		score.findViewById(R.id.btnAccept).performClick();
		Play.handBack(activity, score);
		// Accepting sends the record under the name typed on the score screen.
		Play.waitFor("the record in the table", () -> line(activity, 0).equals("#1 Winner 7400"));
	}
	
	@Test
	public void gameEndCancelSendsNothing() throws Exception
	{
		MainActivity activity = launchOneSolveFromTheEnd();
		GameScoreActivity score = Play.opened(activity, GameScoreActivity.class);
		score.findViewById(R.id.btnCancel).performClick();
		Play.handBack(activity, score);
		Launcher.run(500);
		assertEquals("List empty", line(activity, 0));
		// A record sent now gets id 1, so the cancelled game sent nothing to the server.
		assertTrue(send("other", "P", 1, CriptUtils.md5Cript("1")).contains("\"records\":[{\"id\":1,"));
	}
}
