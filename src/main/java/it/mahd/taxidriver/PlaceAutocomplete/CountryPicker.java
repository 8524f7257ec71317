package it.mahd.taxidriver.PlaceAutocomplete;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import it.mahd.taxidriver.R;

/**
 * The address search dialog: an AutoCompleteLocation in a dialog of the builder's style, whose
 * listener hears of the place chosen (the caller closes the dialog). Theme 2 spreads the dialog
 * across the screen's width; theme 1 (the default) leaves it the style's size.
 */
public class CountryPicker {
    private final Dialog dialog;
    private final AutoCompleteLocation autoCompleteLocation;

    private CountryPicker(Builder builder) {
        dialog = new Dialog(builder.activity, builder.style);
        dialog.setContentView(R.layout.country_picker);
        if (builder.theme == 2) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        autoCompleteLocation = dialog.findViewById(R.id.auto_complete_location);
    }

    public void setAutoCompleteLocationListener(AutoCompleteLocation.AutoCompleteLocationListener listener) {
        autoCompleteLocation.setAutoCompleteLocationListener(listener);
    }

    /** Shows the dialog, unless the activity is already closing. */
    public void showDialog(Activity activity) {
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public void dimissDialog() {
        dialog.dismiss();
    }

    public static class Builder {
        private Activity activity;
        private int style;
        private int theme = 1;

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder style(int style) {
            this.style = style;
            return this;
        }

        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }
}
