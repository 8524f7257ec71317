// Stand-in for Google Play Services' com.google.android.gms.location.places.AutocompletePrediction (not served): a place suggestion.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {
    String getPlaceId();

    CharSequence getFullText(CharacterStyle matchStyle);
}
