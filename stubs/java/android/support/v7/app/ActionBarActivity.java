// Stand-in for appcompat's ActionBarActivity: appcompat is served only as an AAR that needs its own
// resources and R classes, so this is an empty subclass of support-v4's FragmentActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Unlike appcompat's class, this stub has no getSupportActionBar.
 */
public class ActionBarActivity extends FragmentActivity {
}
