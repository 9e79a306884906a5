package com.torvitra.puzzlechristmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startShowsMainMenuAndAsksForName() throws Exception
	{
		MainActivity activity = Launcher.launch(1500).get();
		assertEquals("3x3", ((EditText)activity.findViewById(R.id.eMida)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPlay).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btnContinue).getVisibility());
		assertEquals("List empty\n", Launcher.shownTexts(activity.findViewById(R.id.recordSurface)));
		assertEquals(RequestNameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
