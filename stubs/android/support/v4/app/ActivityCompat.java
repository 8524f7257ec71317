// Stand-in for the Android support library's android.support.v4.app.ActivityCompat (not served): ContextCompat's
// helpers, which it inherits.
package android.support.v4.app;

import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
}
