// Stand-in for the Android support library's android.support.v7.widget.PopupMenu (not served): the framework popup menu.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu {

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }

    // A framework listener, so the inherited setOnMenuItemClickListener takes it.
    public interface OnMenuItemClickListener extends android.widget.PopupMenu.OnMenuItemClickListener {
    }
}
