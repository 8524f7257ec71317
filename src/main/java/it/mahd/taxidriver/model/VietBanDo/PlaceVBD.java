package it.mahd.taxidriver.model.VietBanDo;

import it.mahd.taxidriver.model.Location;

/**
 * A place VietBanDo found: the Value of a reverse geocoding (GetLocationName) reply, or one of
 * the Value list of a search (SearchAll) reply.
 */
public class PlaceVBD {
    /**
     * Gson fills these by field name from the reply's keys Name, Address, Latitude and Longitude,
     * so renaming a field loses its value.
     */
    private String Name;
    private String Address;
    private double Latitude;
    private double Longitude;

    /** The place as a location whose address starts with its name. */
    public Location toLocation() {
        Location location = new Location();
        location.setLat(Latitude);
        location.setLng(Longitude);
        // Name and Address are joined with ", " whatever their values, so the address always
        // starts with the name.
        location.setAddr(Name + ", " + Address);
        return location;
    }
}
