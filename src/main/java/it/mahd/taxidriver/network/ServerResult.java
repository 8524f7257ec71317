package it.mahd.taxidriver.network;

import org.json.JSONObject;

/**
 * The reply of WebApiManager.requestPostServer: OK when the server answered with a JSON object,
 * which is then in content. What the object says (its status) is for the caller to read.
 */
public class ServerResult {
    public JSONObject content;

    public ServerResult(JSONObject content) {
        this.content = content;
    }

    /**
     * Says only that the reply parsed as a JSON object; a reply whose status reports failure is
     * still OK.
     */
    public boolean isOK() {
        return content != null;
    }
}
