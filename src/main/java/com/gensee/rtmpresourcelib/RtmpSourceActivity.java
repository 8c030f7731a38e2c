package com.gensee.rtmpresourcelib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class RtmpSourceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the layout for this screen; the class adds nothing beyond the layout and its
		// options menu.
		setContentView(R.layout.activity_rtmp_source);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rtmp_source, menu);
		return true;
	}

}
