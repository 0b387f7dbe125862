/*
 * Shows a single ongoing notification under id 0 and removes it again. init_appnotification shows
 * whether the app is registered and opens FragmentHolder when tapped. add_callnotification posts
 * under the same id, replacing that notification with one that opens CallActivity.
 * remove_appnotification cancels id 0, which removes whichever of the two is showing. getinstace
 * hands out one shared instance, built with the first Context it receives.
 */
package com.nordanex.dialneo.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.nordanex.dialneo.CallActivity;
import com.nordanex.dialneo.FragmentHolder;
import com.nordanex.dialneo.R;
import com.nordanex.dialneo.op_code.CompanyValues;

public class NotificationHelper {

	/**
	 * Used to build the intents and to reach the NotificationManager.
	 */
	Context mcontext;
	static NotificationHelper np;
	/**
	 * Only the first Context passed is kept; Contexts passed on later calls are ignored.
	 */
	public static NotificationHelper getinstace(Context con)
	{
		if (np==null)
			np=new NotificationHelper(con);
		return np;
	}
	
	public NotificationHelper(Context con) {
		mcontext=con;
	}
	public void init_appnotification(boolean isregistered) {

	    // Ongoing, so the user cannot swipe it away.
	    NotificationCompat.Builder mBuilder =
	        new NotificationCompat.Builder(mcontext).setOngoing(true); 
	    int icon_id;
	    if (isregistered)
		   {
			   mBuilder.setContentText("Registered");
			   icon_id=R.drawable.ab_reg;
		   }else  {
		   mBuilder.setContentText("Not Registered");
		   icon_id=R.drawable.ab_notreg;
		   }
		    
	    mBuilder.setSmallIcon(icon_id);
	    // The brand name is added to the title only when one is set.
	    if( CompanyValues.BrandName != null)
	    	mBuilder.setContentTitle("DialNeo - "+CompanyValues.BrandName);
	    else
	    	mBuilder.setContentTitle("DialNeo");
	    Intent notificationIntent = new Intent(mcontext, FragmentHolder.class);
	    notificationIntent.setAction("android.intent.action.MAIN");
		notificationIntent.addCategory("android.intent.category.LAUNCHER");
		// Adds an empty "ntf" extra that the launched screen can check for.
		notificationIntent.putExtra("ntf", "");
	    // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent with this intent's extras
	    // instead of creating a new one.
	    PendingIntent resultPendingIntent =
	        PendingIntent.getActivity(
	    		mcontext,
	    	    0,
	    	    notificationIntent,
	    	    PendingIntent.FLAG_UPDATE_CURRENT
	    	);
	    mBuilder.setContentIntent(resultPendingIntent);
	    NotificationManager mNotificationManager =
	        (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);

	    // Both notify calls share id 0, so each one replaces whatever is showing.
	    int mId = 0;
	    mNotificationManager.notify(mId, mBuilder.build());
	    
	   
	}
	public void add_callnotification()
	{
		

	    // The registered icon and text are always used here, whatever the real registration state.
	    int icon_id=R.drawable.ab_reg;
	    NotificationCompat.Builder mBuilder =
	        new NotificationCompat.Builder(mcontext).setSmallIcon(icon_id).setOngoing(true);
	    
	    if( CompanyValues.BrandName != null)
	    	mBuilder.setContentTitle("DialNeo - "+CompanyValues.BrandName);
	    else
	    	mBuilder.setContentTitle("DialNeo");
	    mBuilder.setContentText("Registered");
	    Intent notificationIntent = new Intent(mcontext, CallActivity.class);
	    notificationIntent.setAction("android.intent.action.MAIN");
		notificationIntent.addCategory("android.intent.category.LAUNCHER");
	    PendingIntent resultPendingIntent =
	        PendingIntent.getActivity(
	    		mcontext,
	    	    0,
	    	    notificationIntent,
	    	    PendingIntent.FLAG_UPDATE_CURRENT
	    	);
	    mBuilder.setContentIntent(resultPendingIntent);
	    NotificationManager mNotificationManager =
	        (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);

	    int mId = 0;
	    mNotificationManager.notify(mId, mBuilder.build());
	    
	   
	}
	public void remove_callnotification()
	{
	}

	public void remove_appnotification()
	{
		 NotificationManager mNotificationManager =
			        (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
		 // Cancels id 0, which covers both the app and the call notification.
		 int mId = 0;
		 mNotificationManager.cancel(mId);
		       
	}

}
