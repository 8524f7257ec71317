package it.mahd.taxidriver.Dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.ResQRCodeViettel;
import it.mahd.taxidriver.util.Util;

/**
 * The Viettel Pay payment dialog, shown by Book: the QR code of the pending payment that Book stored
 * (getViettelPayInfo()), for the customer to scan. Back or a tap outside closes it; the payment stays
 * stored, so Book can show it again.
 */
public class TabbedDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabbed_dialog, container, false);
        ResQRCodeViettel info = ((DDApplication) getActivity().getApplication()).getViettelPayInfo();
        if (info != null) {
            ((ImageView) view.findViewById(R.id.img_qr_viettelpay)).setImageBitmap(Util.TextToImageEncode(info.getCode()));
        }
        return view;
    }
}
