/*
 * Home screen whose buttons open the emoji or gif grid, web pages, and the setup and about
 * screens, share the app, or open the store rating page. One touch listener routes each button
 * release by view id through arrangeEvents. Opening the grid first sets the image type in
 * GlobalScope, then hands the target intent to GlobalScope.getItemSections with this activity as
 * ProgressHandler; didDownload then drives a progress dialog. A web URL arriving in the launch
 * intent or in an INTENT_FILTER broadcast opens WebviewActivity.
 */
package com.pelreno;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.pelreno.model.GlobalScope;
import com.pelreno.model.ImageType;

public class MainActivity extends Activity implements ProgressHandler {

	private static final String TAG = "PELRENO";

	Button btnEmojis;
	Button btnGIFs;
	Button btnSetupKeyboard;
	Button btnTellAFriend;
	Button btnRateUs;
	Button btnAbout;
	Button btnMessages;
	Button btnFooter;
	/**
	 * Created lazily by startDialog and reused for later grid loads.
	 */
	ProgressDialog dialog;

    /**
     * Handles broadcasts with action INTENT_FILTER. When the url extra is an http or https
     * address, it opens that address in WebviewActivity with the Messages title and a slide-in
     * animation; other or missing urls are ignored.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("url");

        if (isWebUrl(url)) {
          Intent i = new Intent(getBaseContext(), WebviewActivity.class);
          i.putExtra("url", url);
          i.putExtra("title", "Messages");

          Bundle bndNavigation = ActivityOptions.makeCustomAnimation(MainActivity.this,
              R.animator.slide_in_left, R.animator.slide_out_left).toBundle();

          startActivity(i, bndNavigation);
        }
      }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
    // setup must come before getInstance, which returns null until then, so each creation of this
    // activity logs a launch.
    AnalyticsManager.setup(this);
    AnalyticsManager.getInstance().appStarted();
    
    // A web url extra in the launch intent opens the web view at once, on top of this screen,
    // which is still set up underneath.
    String url = getIntent().getStringExtra("url");

    if (isWebUrl(url)) {
      Intent i = new Intent(getBaseContext(), WebviewActivity.class);
      i.putExtra("url", url);
      i.putExtra("title", "Messages");

      Bundle bndNavigation = ActivityOptions.makeCustomAnimation(this, R.animator.slide_in_left,
          R.animator.slide_out_left).toBundle();

      startActivity(i, bndNavigation);
    }

		setContentView(R.layout.activity_main);
		arrangeUIComponents();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
	    customizeStatusBar();
		}

    // Not exported: the system hands it no other app's broadcast (enforced from API 33).
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(myReceiver, new IntentFilter("INTENT_FILTER"), Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(myReceiver, new IntentFilter("INTENT_FILTER"));
    }
	}

  @Override
  protected void onDestroy() {
    // Pairs with the registration in onCreate; unregistering a receiver that is not registered
    // throws IllegalArgumentException.
    unregisterReceiver(myReceiver);
    super.onDestroy();
  }

  /**
   * Accepts only the http and https schemes, case-insensitively. Null, strings without a scheme
   * and any other scheme return false.
   */
  private static boolean isWebUrl(String url) {
    if (url == null) {
      return false;
    }
    String scheme = Uri.parse(url).getScheme();
    return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Just update the text in case the Tab name has changed in preferences.
    btnEmojis.setText(GlobalScope.preferences.getEmojiTabname());
    btnGIFs.setText(GlobalScope.preferences.getGifTabname());
  }

	@TargetApi(21)
	private void customizeStatusBar() {
		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.BLACK);
	}

	@TargetApi(16)
	private void arrangeUIComponents() {
		btnEmojis = (Button) findViewById(R.id.btnEmojis);
		btnEmojis.setOnTouchListener(touchListenerForButtons);

		btnGIFs = (Button) findViewById(R.id.btnGIFs);
		btnGIFs.setOnTouchListener(touchListenerForButtons);

		btnSetupKeyboard = (Button) findViewById(R.id.btnSetupKeyboard);
		btnSetupKeyboard.setOnTouchListener(touchListenerForButtons);

		btnTellAFriend = (Button) findViewById(R.id.btnTellAFriend);
		btnTellAFriend.setOnTouchListener(touchListenerForButtons);

		btnRateUs = (Button) findViewById(R.id.btnRateUs);
		btnRateUs.setOnTouchListener(touchListenerForButtons);

		btnAbout = (Button) findViewById(R.id.btnAbout);
		btnAbout.setOnTouchListener(touchListenerForButtons);

		btnMessages = (Button) findViewById(R.id.btnMessages);
		btnMessages.setOnTouchListener(touchListenerForButtons);

		btnFooter = (Button) findViewById(R.id.btnFooter);
		btnFooter.setOnTouchListener(touchListenerForButtons);

		// Each button gets its own LayerDrawable, so the two backgrounds do not share drawable
		// state.
		btnEmojis.setBackground(setLayerShadow());
		btnGIFs.setBackground(setLayerShadow());
	}

	@TargetApi(23)
	private LayerDrawable setLayerShadow() {
		// radiousBlur serves only as the 10 px corner radius. shadowWidth and strokeValue of 0
		// leave both layers on the same bounds with no visible stroke.
		double radiousBlur = 10, shadowWidth = 0, strokeValue = 0;
		int[] colors1 = {	Color.parseColor(Globals.MainColor), 
						    Color.parseColor(Globals.MainColor)};
		GradientDrawable mainBackground = new GradientDrawable(
						    GradientDrawable.Orientation.TOP_BOTTOM, colors1);
		mainBackground.setCornerRadius(((int)radiousBlur));
		int[] colors = { Color.parseColor(Globals.MainColor), Color.parseColor(Globals.MainColor) };
		GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
		shadow.setCornerRadius(10);
		shadow.setStroke((int) (strokeValue), 0);
		Drawable[] layers = new Drawable[2];
		layers[0] = shadow;
		layers[1] = mainBackground;
		LayerDrawable layerList = new LayerDrawable(layers);
		layerList.setLayerInset(0, 0, 0, 0, 0);
		// Insetting the top layer's bottom by shadowWidth would let the lower layer show beneath
		// it; at 0, no strip shows.
		layerList.setLayerInset(1, 0, 0, 0, (int) shadowWidth);
		return layerList;
	}

	/**
	 * Maps the released button's id to its action; ids without a case do nothing.
	 */
	private void arrangeEvents(int id) {
		switch (id) {
		case R.id.btnEmojis:
			loadEmojiActivity();
			break;
		case R.id.btnGIFs:
			loadGifActivity();
			break;
		case R.id.btnMessages:
			loadMessagesActivity();
			break;
		case R.id.btnSetupKeyboard:
			loadSetupActivity();
			break;
		case R.id.btnTellAFriend:
			shareApp();
			break;
		case R.id.btnRateUs:
			rateUs();
			break;
		case R.id.btnAbout:
			loadAboutActivity();
			break;
		case R.id.btnFooter:
			loadCtaActivity();
			break;
		default:
			break;
		}
	}

	private View.OnTouchListener touchListenerForButtons = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(0.5f);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setAlpha(1f);

				int buttonID = v.getId();
				arrangeEvents(buttonID);
			}
			// Returning false leaves the event to the Button's own handling, unlike
			// EmojiActivity's listeners, which consume it; the action still fires here on
			// ACTION_UP.
			return false;
		}
	};

	@Override
	public void didDownload(int completed, int total) {
		Log.i(TAG, "completed " + completed + " of " + total);
		if (completed == 1) {
			startDialog();
		}
		dialog.setTitle("Downloading...");
		dialog.setMax(total);
		dialog.setProgress(completed);

		if (completed == total) {
			dialog.hide();
		}
	}

	/**
	 * The Checking title and the max of 90 set here are replaced by didDownload right after this
	 * call.
	 */
	private void startDialog() {

		if (this.dialog == null) {
			this.dialog = new ProgressDialog(this);
		}

		this.dialog.setTitle("Checking...");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(0);
		dialog.setMax(90);
		dialog.show();
	}

	@TargetApi(16)
	private void loadGifActivity() {
		// This activity does not start EmojiActivity itself. The intent and animation bundle go to
		// GlobalScope.getItemSections, together with this activity as ProgressHandler, after the
		// gif type and mode are set.
		GlobalScope.imageType = ImageType.gif;
		GlobalScope.isGifMode = true;
		Intent i = new Intent(getBaseContext(), EmojiActivity.class);

		Bundle bndNavigation = ActivityOptions.makeCustomAnimation(this, R.animator.slide_in_left,
				R.animator.slide_out_left).toBundle();

		GlobalScope.getItemSections(getBaseContext(), this, i, bndNavigation, this);
	}

	@TargetApi(16)
	private void loadEmojiActivity() {
		// Same path as loadGifActivity, but with the emoji type and gif mode off.
		GlobalScope.imageType = ImageType.emoji;
		GlobalScope.isGifMode = false;
		Intent i = new Intent(getBaseContext(), EmojiActivity.class);

		Bundle bndNavigation = ActivityOptions.makeCustomAnimation(this, R.animator.slide_in_left,
				R.animator.slide_out_left).toBundle();

		GlobalScope.getItemSections(getBaseContext(), this, i, bndNavigation, this);
	}

	@TargetApi(16)
	private void loadSetupActivity() {
		Intent i = new Intent(getBaseContext(), SetupActivity.class);

		Bundle bndNavigation = ActivityOptions.makeCustomAnimation(this, R.animator.slide_in_left,
				R.animator.slide_out_left).toBundle();

		startActivity(i, bndNavigation);
	}

	@TargetApi(16)
	private void loadAboutActivity() {
		Intent i = new Intent(getBaseContext(), AboutActivity.class);

		Bundle bndNavigation = ActivityOptions.makeCustomAnimation(this, R.animator.slide_in_left,
				R.animator.slide_out_left).toBundle();

		startActivity(i, bndNavigation);
	}

	@TargetApi(16)
	private void loadMessagesActivity() {
		Intent i = new Intent(getBaseContext(), WebviewActivity.class);
		// Uses the same url and title extra keys as the launch and broadcast paths.
		i.putExtra("url", Globals.MessagesUrl);
		i.putExtra("title", "Messages");

		Bundle bndNavigation = ActivityOptions.makeCustomAnimation(this, R.animator.slide_in_left,
				R.animator.slide_out_left).toBundle();

		startActivity(i, bndNavigation);
	}

	@TargetApi(16)
	private void loadCtaActivity() {
		Intent i = new Intent(getBaseContext(), WebviewActivity.class);
		i.putExtra("url", Globals.CtaUrl);
		i.putExtra("title", "");

		Bundle bndNavigation = ActivityOptions.makeCustomAnimation(this, R.animator.slide_in_left,
				R.animator.slide_out_left).toBundle();

		startActivity(i, bndNavigation);
	}

	// Tell a friend
	private void shareApp() {

		// Create the intent and set the type to image
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		// Sends both the image stream and the share text, so the chooser offers apps that accept
		// images.
		shareIntent.setType("image/*");

		String imageName = "share";
		// Looks up the drawable named share at runtime; if none exists, getIdentifier returns 0
		// and the name lookups in getUriFromResourceID throw Resources.NotFoundException.
		int res = getBaseContext().getResources().getIdentifier(imageName, "drawable",
				getBaseContext().getPackageName());
		Uri uri = getUriFromResourceID(this, res);
		shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_TEXT, Globals.ShareText);
		startActivity(Intent.createChooser(shareIntent, "Share"));
	}

	public static Uri getUriFromResourceID(Context context, int resID) {
	    return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
	        context.getResources().getResourcePackageName(resID)
	        + '/' + context.getResources().getResourceTypeName(resID)
	        + '/' + context.getResources().getResourceEntryName(resID));
	}

	private void rateUs() {
		// Tries the market scheme first. If no installed app handles it, startActivity throws
		// ActivityNotFoundException and the web store page is opened instead.
		try {

			Intent rateIntent = rateIntentForUrl("market://details");
			startActivity(rateIntent);
		} catch (ActivityNotFoundException e) {
			Intent rateIntent = rateIntentForUrl("http://play.google.com/store/apps/details");
			startActivity(rateIntent);

		}
	}

	private Intent rateIntentForUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Globals.rateUri(url));
		// NO_HISTORY keeps the store page off the stack once the user leaves it. API 21 and later
		// add NEW_DOCUMENT; older versions get CLEAR_WHEN_TASK_RESET, which NEW_DOCUMENT replaces.
		int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
		} else {
		    flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
		}
		intent.addFlags(flags);
		return intent;
	}
}
