// Stand-in for Unity's UnityPlayerActivity (the engine is not rebuilt here): it makes the activity
// the current one for UnityPlayer and shows a plain view where the game would draw.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		TextView view = new TextView(this);
		view.setText("Unity player");
		setContentView(view);
	}
}
