/*
 * Shows the caller's own Location list without copying it: getView inflates a row or reuses a
 * recycled one, fills it from the Location at that position, and a check change writes the new
 * state into that Location before passing the same list to the callback.
 */
package it.mahd.taxidriver.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.Location;

/**
 * The customer's drop-off points, one row each: the address, and a check button that marks the
 * point as done (Location.isSuccess). The selected point, the one driven to last, is highlighted.
 */
public class ListAddressAdapter extends BaseAdapter {

    public interface CallbackAddAddress {
        /**
         * A row's check button was set or cleared; list holds the change.
         */
        void onCheckButton(int position, List<Location> list, boolean checked);
    }

    private final Context context;
    private final List<Location> list;
    /**
     * Compared with each row's position, so a value outside 0 to size minus one, such as -1,
     * highlights no row.
     */
    private final int selected;
    private final CallbackAddAddress callback;

    public ListAddressAdapter(Context context, List<Location> list, int selected, CallbackAddAddress callback) {
        this.context = context;
        this.list = list;
        this.selected = selected;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row still shows its earlier item, so its background, text and check are all
        // set again below.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.list_address_adapter, parent, false);
        final Location location = list.get(position);
        row.setBackgroundColor(position == selected ? context.getResources().getColor(R.color.list_address_selected) : Color.TRANSPARENT);
        ((TextView) row.findViewById(R.id.list_address_text)).setText(location.getAddr());
        CheckBox check = (CheckBox) row.findViewById(R.id.list_address_check);
        // Without this, setChecked would fire the recycled row's old listener, marking the earlier
        // position's Location and calling back for it.
        check.setOnCheckedChangeListener(null);
        check.setChecked(location.isSuccess());
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The Location changes first, so the callback reads the updated state from list.
                location.setSuccess(checked);
                callback.onCheckButton(position, list, checked);
            }
        });
        return row;
    }
}
