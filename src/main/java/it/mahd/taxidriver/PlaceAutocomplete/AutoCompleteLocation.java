package it.mahd.taxidriver.PlaceAutocomplete;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.fenritor.network.util.HttpParamsList;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.Location;
import it.mahd.taxidriver.model.VietBanDo.PlaceVBD;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.Util;

/**
 * A text field that looks addresses up as they are typed: from the threshold's number of
 * characters on, each change asks VietBanDo (the map provider AppConfig names) with a POST of
 * {"Keyword"} to SearchAll, which answers {"IsSuccess":true,"Value":[{"Name","Address","Latitude",
 * "Longitude"},...]}, and the places found are offered in the drop-down. The replies come in the
 * order asked (serial AsyncTasks), so the last text typed gives the list shown. The listener hears
 * of the place chosen and of the text being cleared. Other providers are not asked: Google's
 * search needs Play Services.
 */
public class AutoCompleteLocation extends AutoCompleteTextView {

    public interface AutoCompleteLocationListener {
        void onTextClear();

        void onItemSelected(Location selectedPlace);
    }

    private final List<Location> locations = new ArrayList<>();
    private AutoCompleteLocationListener listener;

    public AutoCompleteLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With an adapter from the start, typing calls performFiltering.
        setAdapter(new ArrayAdapter<ItemStruct>(context, android.R.layout.simple_dropdown_item_1line));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0 && listener != null) {
                    listener.onTextClear();
                }
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemSelected(locations.get(position));
                }
            }
        });
    }

    public void setAutoCompleteLocationListener(AutoCompleteLocationListener listener) {
        this.listener = listener;
    }

    // Asks the map provider instead of filtering the adapter's rows.
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        AppConfig appConfig = ((DDApplication) getContext().getApplicationContext()).getAppConfig();
        if (!"VietBanDo".equals(appConfig.getMapAPIConfig().getName())) {
            return;
        }
        HttpParamsList header = new HttpParamsList().put("RegisterKey", appConfig.getMapAPIConfig().getApiKey());
        JsonObject body = new JsonObject();
        body.addProperty("Keyword", text.toString());
        new RequestServer(0, header, body.toString(), null, 20000, new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String result) {
                if (result == null) {
                    return;
                }
                JsonObject reply = JsonParser.parseString(result).getAsJsonObject();
                if (!reply.get("IsSuccess").getAsBoolean()) {
                    return;
                }
                locations.clear();
                List<String> addresses = new ArrayList<>();
                for (PlaceVBD place : new Gson().fromJson(reply.get("Value"), PlaceVBD[].class)) {
                    locations.add(place.toLocation());
                    addresses.add(place.toLocation().getAddr());
                }
                setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line,
                        Util.convertAddressToItemStruct(addresses)));
                // Not once the text is too short again or the field has left the screen.
                if (!locations.isEmpty() && enoughToFilter() && isAttachedToWindow()) {
                    showDropDown();
                } else {
                    dismissDropDown();
                }
            }
        }).execute(Url.URL_SERVER_VBD + "SearchAll");
    }
}
