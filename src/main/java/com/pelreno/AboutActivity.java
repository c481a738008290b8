/*
 * Shows the app name and Globals.AboutLink on two lines of one text view, in a window with no
 * title bar.
 */
package com.pelreno;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * The About screen: the app's name and Globals.AboutLink, with a back arrow.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TextView txvAbout = (TextView) findViewById(R.id.txvAbout);
		txvAbout.setText(getString(R.string.app_name) + "\n" + Globals.AboutLink);

		// The back arrow uses the same touch listener as WebviewActivity, so it dims on press and
		// finishes this screen on release.
		findViewById(R.id.imvGoBack).setOnTouchListener(WebviewActivity.touchListenerForGoBack(this));
	}
}
