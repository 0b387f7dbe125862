/*
 * Shows a cost string, taken from the starting intent's "cost" extra, in a title-less window and
 * closes itself three seconds later from a background thread.
 */
package com.nordanex.dialneo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class DialogShowcost extends Activity {
	
	/**
	 * Each dialog's own flag, read by its closing thread.
	 */
	volatile boolean isdestroyed = false;
	Thread t;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_showcost);
		Intent i = getIntent();
		TextView tv = (TextView) findViewById(R.id.dialog_tv_cost);
		tv.setText(i.getStringExtra("cost"));
		isdestroyed = false;
		// One timer per instance; onDestroy sets isdestroyed, so a timer that wakes after the
		// activity is gone skips finish.
		if(t==null)
		{
			// close the dialog by itself after three seconds
			t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(!isdestroyed)
						DialogShowcost.this.finish();
				}
			});
			t.start();
		}
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		isdestroyed = true;
	}

}
