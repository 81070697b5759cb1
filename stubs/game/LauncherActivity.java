// Stand-in for the game's own launcher screen: the game is the host program and is not rebuilt here.
// It only gives MyService's notifications an activity to open.
package game;

import android.app.Activity;

public class LauncherActivity extends Activity {
}
