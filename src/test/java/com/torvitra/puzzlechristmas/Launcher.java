/*
 * launch and run are used by the other tests too, while start adds
 * StandInServer.startFromSettings, savePicture and shownTexts and stops the server in finally even
 * if launch fails. All steps share the one Robolectric main looper, which run pumps while the
 * app's background threads proceed in real time.
 */
package com.torvitra.puzzlechristmas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Base64;

import standin.StandInServer;

/**
 * The host's part of a start, as a device launches the app: the package gets a release signing
 * certificate when Robolectric gives it none, MainActivity is built from the launcher intent, and
 * its threads and main looper run for a while. Run alone (the README's start command) it also
 * starts the stand-in server, saves a picture of the screen to target/ and prints the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	public static ActivityController<MainActivity> launch(long millis) throws Exception
	{
		// Done before the activity is built, so the package already carries a signature when
		// MainActivity starts.
		giveReleaseCertificate();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(MainActivity.APP_PACKAGE, MainActivity.class.getName());
		// setup carries the activity through create, start and resume before run lets it work.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		run(millis);
		return controller;
	}
	
	/**
	 * Lets the app's own threads work for millis ms while the main looper handles what they post.
	 */
	public static void run(long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		// do-while idles at least once even for 0 ms; the 10 ms sleeps let other threads post work
		// between idles.
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		// A last idle handles what was posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private static void giveReleaseCertificate() throws Exception
	{
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(MainActivity.APP_PACKAGE);
		// An existing signature is kept; only an unsigned package gets the release one.
		if (info.signatures == null || info.signatures.length == 0)
		{
			try (InputStream in = Launcher.class.getResourceAsStream("/release-cert.pem"))
			{
				// Drops the BEGIN and END lines and all whitespace, leaving the Base64 body that
				// decodes to the certificate bytes.
				String pem = new String(in.readAllBytes(), "US-ASCII").replaceAll("-----[A-Z ]+-----|\\s", "");
				info.signatures = new Signature[] { new Signature(Base64.getDecoder().decode(pem)) };
			}
		}
	}
	
	/**
	 * The texts shown under view, one a line, in screen order.
	 */
	public static String shownTexts(View view)
	{
		StringBuilder res = new StringBuilder();
		// Hidden or gone views and everything under them add nothing.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// Buttons extend TextView, so their labels are listed too; empty texts are skipped.
		if (view instanceof TextView && ((TextView)view).getText().length() > 0)
			res.append(((TextView)view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				res.append(shownTexts(((ViewGroup)view).getChildAt(i)));
		return res.toString();
	}
	
	public static void savePicture(View view, String file) throws Exception
	{
		// The view must already be laid out, since a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
	
	@Test
	public void start() throws Exception
	{
		StandInServer server = StandInServer.startFromSettings();
		try
		{
			MainActivity activity = launch(3000).get();
			View screen = activity.getWindow().getDecorView();
			savePicture(screen, "target/main-menu.png");
			Intent opened = shadowOf(activity).getNextStartedActivity();
			System.out.println("== Main menu ==\n" + shownTexts(screen) + "== Opened over it: "
					+ (opened == null ? "nothing" : opened.getComponent().getShortClassName()) + " ==\n== Picture: target/main-menu.png ==");
		}
		finally
		{
			server.stop();
		}
	}
}
