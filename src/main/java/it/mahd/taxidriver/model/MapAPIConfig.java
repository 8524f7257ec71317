package it.mahd.taxidriver.model;

/**
 * The map provider for routes ("Google" or "VietBanDo") and its API key.
 */
public class MapAPIConfig {
    private String name;
    private String apiKey;

    /**
     * Neither field has a setter, so both are null on a fresh object.
     */
    public String getName() {
        return name;
    }

    public String getApiKey() {
        return apiKey;
    }
}
