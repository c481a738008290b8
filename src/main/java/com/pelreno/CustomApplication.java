/*
 * Runs once per process before any activity. It publishes the application context through
 * Utils.globalContext and builds the shared Preferences in GlobalScope, which
 * MainActivity.onResume later reads for the tab names.
 */
package com.pelreno;

import android.app.Application;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.pelreno.model.GlobalScope;
import com.pelreno.model.Preferences;

public class CustomApplication extends Application {
	
	private static String TAG = "PELRENO";
	
	@Override
	public void onCreate() {
	    super.onCreate();

	    Utils.globalContext = getApplicationContext();
	    GlobalScope.preferences = new Preferences(Utils.globalContext);
	    
	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
	    	mBuilder.setSmallIcon(R.drawable.icon);
	    } else {
	    	mBuilder.setSmallIcon(R.drawable.icon);
	    }
	    
	}
}
