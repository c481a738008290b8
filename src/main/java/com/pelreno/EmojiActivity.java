/*
 * Shows the sectioned image grid built by IconicAdapter and lets the user share a tapped image to
 * another app. Each image view carries its ImageData as its view tag. The emoji and gif touch
 * listeners dim the view on press and restore it on release or cancel. On release they hand the
 * tagged image to a share method, which opens a chooser with an ACTION_SEND intent and logs the
 * share through AnalyticsManager. The back image finishes the screen with a slide-out animation.
 */
package com.pelreno;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelreno.model.ImageData;

import java.net.MalformedURLException;

public class EmojiActivity extends ListActivity  {

	private ImageView imvGoBack;
	
	/**
	 * Returning true consumes the whole gesture, so the view keeps receiving the UP event that
	 * follows DOWN.
	 */
	private View.OnTouchListener touchListenerForEmojis = new View.OnTouchListener()
	{
	    public boolean onTouch(View v, MotionEvent event)
	    {
	        if (event.getAction()==MotionEvent.ACTION_DOWN)
	        {
	            v.setAlpha(0.5f);
	        }
	        else if (event.getAction()==MotionEvent.ACTION_UP)	    
	        {
	            v.setAlpha(1f);
	            
	            // The cast relies on IconicAdapter.loadImages having stored the ImageData as this
	            // view's tag.
	            ImageData image = (ImageData) v.getTag();
	            shareEmoji(image);
	        }
	        else if (event.getAction()==MotionEvent.ACTION_CANCEL)
	        {
	            v.setAlpha(1f);
	        }
	        return true;
	    }
	};
	
	private View.OnTouchListener touchListenerForGifs = new View.OnTouchListener()
	{
	    public boolean onTouch(View v, MotionEvent event)
	    {
	        if (event.getAction()==MotionEvent.ACTION_DOWN)
	        {
	            v.setAlpha(0.5f);
	        }
	        else if (event.getAction()==MotionEvent.ACTION_UP)	    
	        {
	            v.setAlpha(1f);
	            
	            ImageData image = (ImageData) v.getTag();
	            shareGif(image);
	        }
	        else if (event.getAction()==MotionEvent.ACTION_CANCEL)
	        {
	            v.setAlpha(1f);
	        }
	        return true;
	    }
	};
	
	/**
	 * Dispatches on the view id through arrangeEvents, so one listener serves every button on this
	 * screen.
	 */
	private View.OnTouchListener touchListenerForButtons = new View.OnTouchListener()
	{
	    public boolean onTouch(View v, MotionEvent event)
	    {
	        if (event.getAction()==MotionEvent.ACTION_DOWN)
	        {
	            v.setAlpha(0.5f);
	        }
	        if (event.getAction()==MotionEvent.ACTION_UP)	    
	        {
	            v.setAlpha(1f);
	            
	            int buttonID = v.getId();
	            arrangeEvents(buttonID);
	        }
	        return true;
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Must come before setContentView, because the platform rejects window feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		// The process may be restored straight into this screen, without MainActivity.
		AnalyticsManager.setup(this);
		setContentView(R.layout.activity_emoji);

        arrangeUIComponents();

        // Passes no ProgressHandler, so a section load that getCount starts while
        // GlobalScope.result is null gets none.
        setListAdapter(new IconicAdapter(this.getLayoutInflater(),
				this.getResources(),
				getBaseContext(),
				touchListenerForEmojis,
				touchListenerForGifs,
				null));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
        	customizeStatusBar();
        }
	}
	
	/**
	 * Clearing the translucent flag and adding the system-bar-backgrounds flag are both needed for
	 * setStatusBarColor to take effect. These are API 21 calls, hence the version check in
	 * onCreate.
	 */
	@TargetApi(21)
	private void customizeStatusBar()
	{
		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.BLACK);
	}
	
	private void shareGif(ImageData image)
	{
		try {

			//Create the intent and set the type to image
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");

			// add the image to the intent and allow the receiving app to read it
			Uri uri = image.toResourcePathHdShareUri();
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			startActivity(Intent.createChooser(share, "Share This Image"));
			
			// Logged right after the chooser is started, so it counts chooser openings with source
			// app, not completed shares.
			AnalyticsManager.getInstance().sharedImage("app", image);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	} 
	
	private void shareEmoji(ImageData image)
	{
		try {

			//Create the intent and set the type to image
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");

			// add the image to the intent and allow the receiving app to read it
			Uri uri = image.toResourcePathHdShareUri();
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			startActivity(Intent.createChooser(share, "Share This Image"));
			
			AnalyticsManager.getInstance().sharedImage("app", image);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	private void arrangeUIComponents()
	{
		imvGoBack = (ImageView) findViewById(R.id.imvGoBack);

		imvGoBack.setOnTouchListener(touchListenerForButtons);
	}
	
	private void arrangeEvents(int id)
	{
		switch (id) {
			case R.id.imvGoBack:
				// The transition override applies to the exit that finish just requested,
				// replacing the default animation.
				finish();
				animatedBack();
				break;
			default:
				break;
		}
	}
	
	private void animatedBack()
	{
		overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_right);
	}
	
	
	/**
	 * Looks up the platform dimension by name. getIdentifier gives 0 when no such resource exists,
	 * and the method then returns 0.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

}
