// Stand-in for com.zhy:autolayout's AutoLayoutActivity, which no registry here serves. The
// activities call nothing of its own, so it is a plain Activity.
package com.zhy.autolayout;

import android.app.Activity;

public class AutoLayoutActivity extends Activity {
}
