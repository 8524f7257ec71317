package it.mahd.taxidriver.PlaceAutocomplete;

import com.google.android.gms.location.places.AutocompletePrediction;

/**
 * A row of the address search: an address, with its place id when it came from a prediction.
 */
public class ItemStruct {
    private String placeId;
    private String address;

    public ItemStruct(AutocompletePrediction prediction) {
        placeId = prediction.getPlaceId();
        address = prediction.getFullText(null).toString();
    }

    public ItemStruct(String address) {
        this.address = address;
    }

    // What the drop-down row shows.
    @Override
    public String toString() {
        return address;
    }
}
