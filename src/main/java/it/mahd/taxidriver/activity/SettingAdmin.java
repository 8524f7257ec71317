/*
 * Lets an admin edit the app's stored settings. onCreate loads a SettingMode from the application
 * and fills the text fields, checkbox, switches and GPS-update spinner from it. It then attaches
 * listeners that write each change back into that same in-memory settingMode. The Bluetooth device
 * is picked in BluetoothActivity and comes back through onActivityResult. Nothing is persisted
 * until the save button, which copies in the text fields and spinner index, stores the whole
 * object as JSON, stops AdsunService and relaunches the app from SplashScreenActivity; the
 * distance switch alone writes its application value at once.
 */
package it.mahd.taxidriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.SettingMode;

/**
 * Serves as the shared listener for the six switches and the GPS spinner, and tells them apart by
 * view id.
 */
public class SettingAdmin extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener , AdapterView.OnItemSelectedListener {
	private EditText edtMaCongTy;
	private EditText edtSoTai;
	private EditText edtNameWifi;
	private EditText edtPassWifi;
	private Button btnSaveSetting;

	private TextView txtBluetoothName;

	private CheckBox cbUseBluetooth;
	private RelativeLayout llCheckBluetooth;
	private LinearLayout llBluetoothSW;
	private SwitchCompat swCheckBluetooth;
	private SwitchCompat swCheckDistance;
	private SwitchCompat swSoundNoti;
	private SwitchCompat swUserSettingBT;
	private SwitchCompat swUserSetSoTai;
	private SwitchCompat swHardScreenBrightess;
	private Spinner spinnerSelectUpdteGPS;
	/**
	 * Index of the chosen GPS-update entry, kept apart from settingMode until the save button
	 * copies it in.
	 */
	private int selected;

	private LinearLayout llBluetooth;
	private ImageButton btnSearchBT;
	/**
	 * Request code sent with the BluetoothActivity launch and matched again in onActivityResult.
	 */
	public static final int REQUEST_CONNECT_DEVICE_LOGIN = 1;

	/**
	 * Working settings object that every listener mutates; it is assigned in onCreate from
	 * getApp().getSetting() and written out only by the save button.
	 */
	private SettingMode settingMode;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(getApp().getRequestedOrientation());
		setContentView(R.layout.setting_admin);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Cài đặt admin");

		edtMaCongTy = (EditText)findViewById(R.id.edt_congty_setting);
		edtSoTai = (EditText)findViewById(R.id.edt_sotai_setting);
		edtNameWifi = (EditText)findViewById(R.id.edt_name_wifi_setting);
		edtPassWifi = (EditText)findViewById(R.id.edt_pass_wifi_setting);
		txtBluetoothName = (TextView) findViewById(R.id.txt_bluetooth);
		llBluetooth = (LinearLayout)findViewById(R.id.ll_bluetooth_setting);
		llCheckBluetooth = (RelativeLayout)findViewById(R.id.ll_check_bluetooth);
		llBluetoothSW = (LinearLayout) findViewById(R.id.ll_bluetooth_sw);
		cbUseBluetooth = (CheckBox)findViewById(R.id.cb_use_bluetooth_setting);
		swCheckBluetooth = (SwitchCompat)findViewById(R.id.sw_check_bluetooth);
		swCheckDistance = (SwitchCompat)findViewById(R.id.sw_check_distance);
		swSoundNoti = (SwitchCompat)findViewById(R.id.sw_sound_noti);
		swUserSettingBT = (SwitchCompat)findViewById(R.id.sw_user_bluetooth);
		swUserSetSoTai = (SwitchCompat)findViewById(R.id.sw_user_set_sotai);
		swHardScreenBrightess = (SwitchCompat)findViewById(R.id.sw_hard_screen_brightess);
		btnSaveSetting = (Button)findViewById(R.id.btn_save_setting);
		btnSaveSetting.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// If getSetting() returned null, tapping save does nothing.
				if(settingMode != null) {
					settingMode.setMacongty(edtMaCongTy.getText().toString());
					settingMode.setSotai(edtSoTai.getText().toString());
					// Only the Wi-Fi name and password are trimmed; edtMaCongTy and edtSoTai text
					// is stored exactly as typed.
					settingMode.setNameWifi(edtNameWifi.getText().toString().trim());
					settingMode.setPassWifi(edtPassWifi.getText().toString().trim());
					settingMode.setSelectUpdateGPS(selected);
					// Serializes the whole settingMode with Gson, so the toggles and Bluetooth
					// pick made earlier on this screen are saved together with the fields.
					getApp().Setting.setValue(new Gson().toJson(settingMode));
					Toast.makeText(SettingAdmin.this,"Lưu thông tin thành công",Toast.LENGTH_LONG).show();
					// After saving, the service is stopped, and CLEAR_TASK with NEW_TASK empties
					// the back stack before SplashScreenActivity starts fresh; finish() then
					// closes this screen.
					stopService(new Intent(getApplicationContext(), AdsunService.class));
					Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			}
		});
		// Records the flag and shows or hides both Bluetooth sections; the same visibility rule is
		// applied once by hand below for the loaded value.
		cbUseBluetooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				settingMode.setUseBluetooth(isChecked);
				if(isChecked){
					llBluetooth.setVisibility(View.VISIBLE);
					llBluetoothSW.setVisibility(View.VISIBLE);
				}else{
					llBluetooth.setVisibility(View.GONE);
					llBluetoothSW.setVisibility(View.GONE);
				}
			}
		});
		btnSearchBT = (ImageButton)findViewById(R.id.btn_bluetooth);
		btnSearchBT.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent serverIntent = new Intent(getApplicationContext(), BluetoothActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_LOGIN);
			}
		});

		// The listener is attached before setSelection, so onItemSelected keeps selected matched
		// to the item shown.
		selected = getApp().getSetting().getSelectUpdateGPS();

		ArrayAdapter<String> adapterSelectUpdateGPS = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.select_update_gps));
		adapterSelectUpdateGPS.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spinnerSelectUpdteGPS = (Spinner) findViewById(R.id.selectUpdateGPS);
		spinnerSelectUpdteGPS.setAdapter(adapterSelectUpdateGPS);
		spinnerSelectUpdteGPS.setOnItemSelectedListener(this);
		spinnerSelectUpdteGPS.setSelection(selected);

		settingMode = getApp().getSetting();
		// With no stored value the field is prefilled with "FD05", and pressing save then stores
		// that text.
		edtMaCongTy.setText(settingMode.getMacongty() != null ? settingMode.getMacongty() : "FD05");
		edtSoTai.setText(settingMode.getSotai());
		edtNameWifi.setText(settingMode.getNameWifi());
		edtPassWifi.setText(settingMode.getPassWifi());
		txtBluetoothName.setText(settingMode.getBluetoothName());
		cbUseBluetooth.setChecked(settingMode.isUseBluetooth());
		// Visibility is set explicitly because setChecked fires the checkbox listener only on a
		// state change; for example, setting an unchecked box to false would leave both sections
		// as the layout defines them.
		if(settingMode.isUseBluetooth()){
			llBluetooth.setVisibility(View.VISIBLE);
			llBluetoothSW.setVisibility(View.VISIBLE);
		}else{
			llBluetooth.setVisibility(View.GONE);
			llBluetoothSW.setVisibility(View.GONE);
		}
		swCheckBluetooth.setChecked(settingMode.isCheckBluetooth());
		// Unlike the other switches, this one reads the separate application value
		// IsCheckDistance, not settingMode.
		swCheckDistance.setChecked(getApp().IsCheckDistance.getValue());
		swUserSettingBT.setChecked(settingMode.isUserSettingBT());
		swHardScreenBrightess.setChecked(settingMode.isHardScreenBrightess());
		swUserSetSoTai.setChecked(settingMode.isUserSetSoTai());
		swSoundNoti.setChecked(settingMode.isSoundNoti());
		// Switch listeners are attached only after the initial setChecked calls, so filling the
		// screen does not run onCheckedChanged.
		swCheckDistance.setOnCheckedChangeListener(this);
		swCheckBluetooth.setOnCheckedChangeListener(this);
		swUserSettingBT.setOnCheckedChangeListener(this);
		swHardScreenBrightess.setOnCheckedChangeListener(this);
		swUserSetSoTai.setOnCheckedChangeListener(this);
		swSoundNoti.setOnCheckedChangeListener(this);
	}

	@Override protected void onResume() {
		super.onResume();
	}

	/**
	 * The up arrow only finishes; settingMode edits are not stored, but a distance-switch change
	 * has already been written.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Throws ClassCastException if the application object is not a DDApplication.
	 */
	public DDApplication getApp() {
		return (DDApplication) getApplication();
	}

	/**
	 * On RESULT_OK the picked name and address go into settingMode and the label; a cancelled pick
	 * keeps the previous device. Like the other edits, they are stored only by save.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case REQUEST_CONNECT_DEVICE_LOGIN:
				if(resultCode == RESULT_OK) {
					String address = data.getStringExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS);
					String name = data.getStringExtra(BluetoothActivity.EXTRA_DEVICE_NAME);
					txtBluetoothName.setText(name);
					settingMode.setBluetoothName(name);
					settingMode.setBluetoothAddress(address);
				}
				break;
		}
	}

	/**
	 * Every case except sw_check_distance only edits settingMode; that one writes IsCheckDistance
	 * immediately, whether or not save is pressed later.
	 */
	@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
			case R.id.sw_check_bluetooth:
				settingMode.setCheckBluetooth(isChecked);
				break;
			case R.id.sw_user_bluetooth:
				settingMode.setUserSettingBT(isChecked);
				break;
			case R.id.sw_check_distance:
				getApp().IsCheckDistance.setValue(isChecked);
				break;
			case R.id.sw_user_set_sotai:
				settingMode.setUserSetSoTai(isChecked);
				break;
			case R.id.sw_sound_noti:
				settingMode.setSoundNoti(isChecked);
				break;
			case R.id.sw_hard_screen_brightess:
				settingMode.setHardScreenBrightess(isChecked);
				break;
		}
	}

	/**
	 * Only records the position; the save button copies it into settingMode.
	 */
	@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch(parent.getId()) {
			case R.id.selectUpdateGPS:
				selected = position;
				break;
		}
	}

	@Override public void onNothingSelected(AdapterView<?> parent) {

	}
}
