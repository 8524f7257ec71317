/*
 * ArrayAdapter over InfoItemModel items that fills each row's two text views from getTitle and
 * getValue, reusing recycled rows.
 */
package it.mahd.taxidriver.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.InfoItemModel;

/**
 * Rows of label and value, each in the given row layout: the label in txtTitle, the value in
 * txtValue.
 */
public class InfoListviewAdapter extends ArrayAdapter<InfoItemModel> {

    /**
     * The row layout inflated for new rows; it must hold txtTitle and txtValue TextViews, or
     * setText in getView throws on a null view.
     */
    private final int layout;

    public InfoListviewAdapter(Activity activity, int layout, List<InfoItemModel> items) {
        super(activity, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; inflating with attachToRoot false leaves attaching
        // the row to the ListView.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        InfoItemModel item = getItem(position);
        ((TextView) row.findViewById(R.id.txtTitle)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.txtValue)).setText(item.getValue());
        return row;
    }
}
