package it.mahd.taxidriver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.SettingMode;

/**
 * The driver's own Bluetooth setting: shows the meter device in the settings and lets the driver
 * choose another one, which is saved in the settings.
 */
public class ConnectBluetoothActivity extends Activity {
    private static final int REQUEST_CONNECT_DEVICE = 1;

    private TextView txtDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_bluetooth);
        txtDevice = (TextView) findViewById(R.id.txt_bluetooth_device);
        findViewById(R.id.btn_choose_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), BluetoothActivity.class), REQUEST_CONNECT_DEVICE);
            }
        });
        showDevice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONNECT_DEVICE && resultCode == RESULT_OK) {
            SettingMode settingMode = getApp().getSetting();
            settingMode.setBluetoothName(data.getStringExtra(BluetoothActivity.EXTRA_DEVICE_NAME));
            settingMode.setBluetoothAddress(data.getStringExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS));
            getApp().Setting.setValue(new Gson().toJson(settingMode));
            showDevice();
        }
    }

    private void showDevice() {
        SettingMode settingMode = getApp().getSetting();
        if (settingMode.getBluetoothAddress() == null || settingMode.getBluetoothAddress().isEmpty()) {
            txtDevice.setText("Chưa chọn thiết bị");
        } else {
            txtDevice.setText(settingMode.getBluetoothName() + "\n" + settingMode.getBluetoothAddress());
        }
    }

    private DDApplication getApp() {
        return (DDApplication) getApplication();
    }
}
