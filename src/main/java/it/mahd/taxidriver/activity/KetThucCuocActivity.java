package it.mahd.taxidriver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.util.UtilView;

/**
 * The end-of-trip screen: the fare and distance (metres) that the trip screen stored in
 * Book.moneyFinal and Book.distanceFinal as the trip ended; closing it goes back to the trip screen.
 */
public class KetThucCuocActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ket_thuc_cuoc);
        ((TextView) findViewById(R.id.txt_money_final)).setText(UtilView.getFormatNumble().format(Book.moneyFinal) + " VND");
        ((TextView) findViewById(R.id.txt_distance_final)).setText(UtilView.getFormatNumble1().format(Book.distanceFinal / 1000) + " Km");
        findViewById(R.id.btn_close_ket_thuc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
