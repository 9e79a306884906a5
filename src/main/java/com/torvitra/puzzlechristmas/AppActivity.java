/*
 * Callbacks an activity exposes: refresh takes a Bundle forwarded by AppHandler, plus onGameEnd.
 */
package com.torvitra.puzzlechristmas;

import android.os.Bundle;

public interface AppActivity
{
	public void refresh(Bundle bundle);
	public void onGameEnd();
}
