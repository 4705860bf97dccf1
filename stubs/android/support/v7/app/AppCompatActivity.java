// Stand-in for the support library's AppCompatActivity, which no registry here serves.
// MainActivity uses only android.app.Activity's members through it.
package android.support.v7.app;

import android.app.Activity;

/**
 * The real class also demands a Theme.AppCompat theme, which is not checked here.
 */
public class AppCompatActivity extends Activity {
}
