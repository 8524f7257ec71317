// Stand-in for the Android support library's android.support.v7.app.AppCompatActivity (not served): a FragmentActivity
// whose toolbar becomes the framework action bar, so Up reaches onOptionsItemSelected(android.R.id.home).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    /**
     * Does nothing where the library throws IllegalStateException.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        // The framework refuses a toolbar when the theme already gives the window an action bar.
        if (!getWindow().hasFeature(Window.FEATURE_ACTION_BAR)) {
            setActionBar(toolbar);
        }
    }

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null) {
            supportActionBar = new ActionBar(this);
        }
        return supportActionBar;
    }
}
