// Stand-in for the cocos2d-x engine's Activity (not rebuilt): a plain Activity.
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Adds nothing, unlike cocos2d-x's Activity, which creates its GL view.
 */
public class Cocos2dxActivity extends Activity {
}
