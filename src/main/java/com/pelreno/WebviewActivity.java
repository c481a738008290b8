package com.pelreno;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the "url" extra in a WebView under the "title" extra, with a back arrow.
 */
public class WebviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		TextView txvTitle = (TextView) findViewById(R.id.txvTitle);
		txvTitle.setText(getIntent().getStringExtra("title"));

		WebView webView = (WebView) findViewById(R.id.webView);
		// Links open inside this screen rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));

		findViewById(R.id.imvGoBack).setOnTouchListener(touchListenerForGoBack(this));
	}

	/**
	 * Dims on press; on release finishes the screen with the slide-back animation.
	 */
	static View.OnTouchListener touchListenerForGoBack(final Activity activity) {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setAlpha(0.5f);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setAlpha(1f);
					activity.finish();
					activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_right);
				}
				return true;
			}
		};
	}
}
