// Stand-in for Unity's player activity of the game: a plain Activity.
package com.daqu.Motor3N;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
