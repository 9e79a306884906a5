/*
 * Robolectric tests of the ad setup: launchWith writes a setup as a properties file, serves it
 * from a StandInServer on the standin.port system property, launches MainActivity and waits until
 * AppParams is initialitzed, then each test reads the banner surfaces, the started intents or the
 * dialogs. stopServer runs after every test so no server or AppLovin ready flag carries over into
 * the next.
 */
package com.torvitra.puzzlechristmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinInterstitialAd;
import com.google.android.gms.ads.AdView;
import com.jalvotra.mypubli.jdk.AppParams;
import com.jalvotra.mypubli.jdk.InterstitialActivity;
import com.jalvotra.mypubli.jdk.PubliView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	private StandInServer server;
	
	@After
	public void stopServer()
	{
		if (server != null)
			server.stop();
		AppLovinInterstitialAd.setAdReadyForTest(false);
	}
	
	/**
	 * Starts the stand-in ad server with this setup, launches the app and waits for the setup to be
	 * placed.
	 */
	private MainActivity launchWith(String setup) throws Exception
	{
		// A null setup starts no server, which the last test uses to see the defaults.
		if (setup != null)
		{
			File file = File.createTempFile("ads-setup", ".properties");
			file.deleteOnExit();
			Files.writeString(file.toPath(), setup);
			server = new StandInServer(Integer.getInteger("standin.port"), file.getPath());
		}
		MainActivity activity = Launcher.launch(100).get();
		AppParams appParams = Play.get(activity, "appParams");
		// initialitzed is read by name from AppParams and polled until true, so the setup is
		// applied before any check.
		Play.waitFor("the ad setup", () -> (boolean)Play.get(appParams, "initialitzed"));
		// Takes the activity started during launch off the queue, so later getNextStartedActivity
		// calls see only what the test itself causes.
		shadowOf(activity).getNextStartedActivity();
		return activity;
	}
	
	private static View banner(MainActivity activity, int surface)
	{
		ViewGroup group = activity.findViewById(surface);
		// null when the surface is hidden or empty, so instanceof checks also fail for a GONE
		// surface.
		return group.getVisibility() == View.VISIBLE && group.getChildCount() > 0 ? group.getChildAt(0) : null;
	}
	
	@Test
	public void setupPlacesMyPubliBannerAtTheBottom() throws Exception
	{
		// position=BOTTOM is the setting under test; MYPUBLI as the banner network should put a
		// PubliView there.
		MainActivity activity = launchWith("publiNetwork=MYPUBLI:none:MYPUBLI:none\nposition=BOTTOM\n");
		assertTrue(banner(activity, R.id.publicitatSurfaceBottom) instanceof PubliView);
		assertEquals(View.GONE, activity.findViewById(R.id.publicitatSurfaceTop).getVisibility());
	}
	
	@Test
	public void bestMatchingBannerVariablePlacesAdMobAtTheTop() throws Exception
	{
		// publiNetwork names APPBRAIN as banner, but the checks expect the banner_all_en variable
		// to win over it and over banner_all_fr, with the winner's name kept as choosed_banner.
		MainActivity activity = launchWith("publiNetwork=APPBRAIN:x:MYPUBLI:none\nposition=TOP\nbanner_all_en=ADMOB\nbanner_all_fr=NONE\n");
		assertTrue(banner(activity, R.id.publicitatSurfaceTop) instanceof AdView);
		assertEquals(View.GONE, activity.findViewById(R.id.publicitatSurfaceBottom).getVisibility());
		AppParams appParams = Play.get(activity, "appParams");
		assertEquals("banner_all_en", appParams.getParam("choosed_banner"));
	}
	
	@Test
	public void appsButtonShowsTheInterstitialOfTheServer() throws Exception
	{
		MainActivity activity = launchWith("publiNetwork=MYPUBLI:none:MYPUBLI:none\n");
		activity.findViewById(R.id.btnApps).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
		// TYPE 1 is what the apps button sends, and SERVER must end in the server's publicitat2
		// path.
		assertEquals(1, intent.getIntExtra("TYPE", -1));
		assertTrue(intent.getStringExtra("SERVER").endsWith("ads-server.example/publicitat2"));
	}
	
	@Test
	public void backOnTheMainMenuShowsTheExitInterstitialAndFinishes() throws Exception
	{
		MainActivity activity = launchWith("publiNetwork=MYPUBLI:none:MYPUBLI:none\n");
		Play.back(activity);
		// Gives the back handling 50 ms to start the interstitial and finish.
		Launcher.run(50);
		assertEquals(InterstitialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void backWithAReadyAppLovinInterstitialFinishesWhenTheAdCloses() throws Exception
	{
		MainActivity activity = launchWith("publiNetwork=MYPUBLI:none:APPLOVIN:none\n");
		// With an AppLovin interstitial reported ready, back must start no activity and the
		// activity must still end up finishing.
		AppLovinInterstitialAd.setAdReadyForTest(true);
		Play.back(activity);
		Launcher.run(50);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void unsolvedPictureShowsThePromotedAppThatIsNotInstalled() throws Exception
	{
		MainActivity activity = launchWith("publiNetwork=MYPUBLI:none:MYPUBLI:none\npromoteApp=com.example.snow\n");
		// Playing an unsolved picture brings up the promoted app; 100 ms lets that interstitial
		// start.
		activity.findViewById(R.id.btnPlay).performClick();
		Launcher.run(100);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
		// TYPE 2 with a PACKAGE extra is the promotion form of InterstitialActivity.
		assertEquals(2, intent.getIntExtra("TYPE", -1));
		assertEquals("com.example.snow", intent.getStringExtra("PACKAGE"));
	}
	
	@Test
	public void higherVersionOpensTheUpgradeDialogInTheAppsLanguageToTheStoreAndCloses() throws Exception
	{
		// Written before launch so the language is in force when the dialog is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
				.putInt(MainActivity.SETTING_IDIOMA, MainActivity.IDIOMA_ESPANYOL).commit();
		// versio=7 is expected to exceed the app's version and trigger the upgrade dialog.
		MainActivity activity = launchWith("publiNetwork=NONE::NONE:\nversio=7\n");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Para poder funcionar debe descargar la última versión de esta aplicación", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launcher.run(20);
		// The positive button opens the store page for APP_PACKAGE through a market: URI.
		assertEquals("market://details?id=" + MainActivity.APP_PACKAGE, shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void devtesterSeesTheAdVariables() throws Exception
	{
		// The player name devtester is what makes btnPubliInfo visible.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
				.putString(MainActivity.SETTING_PLAYER_NAME, "devtester").commit();
		MainActivity activity = launchWith("publiNetwork=MYPUBLI:none:ADMOB:none\n");
		View info = activity.findViewById(R.id.btnPubliInfo);
		assertEquals(View.VISIBLE, info.getVisibility());
		info.performClick();
		String variables = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The dialog must hold name = value lines for both networks, the fake check and one of two
		// server URLs.
		assertTrue(variables, variables.contains("banner = MYPUBLI\n") && variables.contains("intertitial = ADMOB\n")
				&& variables.contains("isFake = true\n") && variables.matches("(?s).*server [12] = http://.*"));
	}
	
	@Test
	public void noServerLeavesTheDefaultBannerAndTheFakeCheckSet() throws Exception
	{
		MainActivity activity = launchWith(null);
		assertTrue(banner(activity, R.id.publicitatSurfaceBottom) instanceof PubliView);
		AppParams appParams = Play.get(activity, "appParams");
		// Without a server answer the fake check stays on and no server URL is kept, so the apps
		// button opens nothing while play stays usable.
		assertTrue(appParams.isFake());
		assertEquals(null, appParams.getServerUrl());
		activity.findViewById(R.id.btnApps).performClick();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPlay).getVisibility());
	}
}
