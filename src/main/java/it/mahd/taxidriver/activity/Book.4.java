package it.mahd.taxidriver.activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenritor.network.util.HttpParamsList;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Polyline;
import com.huhx0015.hxaudio.audio.HXSound;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.util.BlinkTextView;
import it.mahd.taxidriver.util.RippleBackground;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.androidtagview.TagContainerLayout;
import java.util.HashMap;

/**
 * Fragment for the driver's booking screen: customer details, pickup and destination
 * addresses, status tags and the incoming dispatch dialog.
 */
public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener,
    DownLoadImage.DownloadImageListener, PingServer.PingServerListener
{
	String currentAddress = "";

  public ExpansionLayout llInfoCustomer;
	private LinearLayout llStatusConnect;

	private LinearLayout llControlKhachHang;
	private LinearLayout llActionCall;
	private LinearLayout llAddressDiemDon;

	private ViewFlipper switcherState;

	private UnlockBar unlockBar;

	private CountDownTimer countTimer;
	private DieuXeDialog DieuxeDialog;

	private int idCuocDiemDen;

	private Button btnStateChokhachByKetthuc;

	private LinearLayout llFaceMeter;
	private TagContainerLayout tagGroup;

	private LinearLayout llInfoDriver;
	private LinearLayout cvInfoDriver;
	private RelativeLayout cardViewInfoCustomer;

	private RelativeLayout rootView;
	private View view1, viewVi;
	private TextView txtName, txtNote;
	private TextView txtPhoneNumber;
	int i = 0;

	private Polyline diemdonPolyline;
	private HashMap<Integer, Polyline> hashMapPolylineDiemDen = new HashMap<>();
	private boolean isMapReady = false;
	private TextView txtContentDonKhach;
	private LinearLayout llStatusCustomer;
	private TextView txtDiemKhachDen;
	private boolean isEditDiemDen = false;

	/**
	 * Lays out the panel for the ride state: state 5 shows the customer card and pickup controls,
	 * state 6 shows the customer card only when customer info exists, and any other state shows
	 * the driver info. After that it fills in the text and tags from thongTinKhachHang.
	 */
	private void updateViewKhachHang(ThongTinKhachHang thongTinKhachHang) {
		// Cập nhật view của khách hàng.
		if (getApp().getRootTaxiModel().getState() == 5) {
			cardViewInfoCustomer.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.llShowInfoCustom).setOnClickListener(this);
			rootView.findViewById(R.id.btnShowInfoCustom).setOnClickListener(this);
			llInfoDriver.setVisibility(View.GONE);
			if (cvInfoDriver != null) {
				cvInfoDriver.setVisibility(View.GONE);
			}

			llInfoCustomer.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			llControlKhachHang.setVisibility(View.VISIBLE);
			// The unlock bar may be absent from the layout, so it is used only when it is not null
			// and isKDV() is set.
			if (getApp().isKDV() && unlockBar != null) {
        unlockBar.setVisibility(View.VISIBLE);
				unlockBar.setTextLabel(getString(R.string.unlock_instructions));
			}
      llFaceMeter.setVisibility(View.GONE);
			// In state 5 the state switcher shows only when IsSongSong is on and isKDV() is off.
			if (getApp().IsSongSong.getValue() && !getApp().isKDV()) {
				switcherState.setVisibility(View.VISIBLE);
			} else {
				switcherState.setVisibility(View.GONE);
			}
		} else if (getApp().getRootTaxiModel().getState() == 6) {
		  rootView.findViewById(R.id.ll_info_customer).setVisibility(View.VISIBLE);
      if (getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
        view1.setVisibility(View.VISIBLE);
        cardViewInfoCustomer.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.llShowInfoCustom).setOnClickListener(this);
        rootView.findViewById(R.id.btnShowInfoCustom).setOnClickListener(this);
        llInfoCustomer.setVisibility(View.VISIBLE);
      } else {
        llStatusConnect.setVisibility(View.VISIBLE);
        llInfoCustomer.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
      }
      llControlKhachHang.setVisibility(View.GONE);
			if (getApp().isKDV() && unlockBar != null) {
				unlockBar.setVisibility(View.VISIBLE);
				unlockBar.setTextLabel(getString(R.string.unlock_instructions_ketthuc));
				btnStateChokhachByKetthuc.setVisibility(View.GONE);
			} else {
				btnStateChokhachByKetthuc.setVisibility(View.VISIBLE);
			}
			switcherState.setVisibility(View.VISIBLE);
			if (cvInfoDriver != null) {
				cvInfoDriver.setVisibility(View.GONE);
			}
			// Driver info shows in state 6 only when there is no customer info, IsSongSong is off
			// and isKDV() is off.
			if (getApp().getRootTaxiModel().getThongTinKhachHang() == null && !getApp().IsSongSong.getValue() && !getApp().isKDV()) {
        llInfoDriver.setVisibility(View.VISIBLE);
      } else {
        llInfoDriver.setVisibility(View.GONE);
      }
		} else {
      llStatusConnect.setVisibility(View.VISIBLE);
			cvInfoDriver.setVisibility(View.VISIBLE);
			if (getApp().isKDV()) {
				llInfoDriver.setVisibility(View.GONE);
				if (viewVi != null) {
					viewVi.setVisibility(View.VISIBLE);
				}
			} else {
				if (cvInfoDriver != null && viewVi != null) {
					viewVi.setVisibility(View.GONE);
				}
				llInfoDriver.setVisibility(View.VISIBLE);
			}

      if (unlockBar != null) {
        unlockBar.setVisibility(View.GONE);
      }
      llControlKhachHang.setVisibility(View.GONE);
			switcherState.setVisibility(View.VISIBLE);
      llFaceMeter.setVisibility(View.GONE);
      llInfoCustomer.setVisibility(View.GONE);
      view1.setVisibility(View.GONE);
		}

		// Cập nhật điểm đón, điểm đến và thông tin khách hàng.
		if (thongTinKhachHang != null) {
			// The pickup text is rewritten only in state 5 and only when the address differs from
			// what is shown. This keeps updateViewAddress() from running again for the same
			// address.
			if (thongTinKhachHang.getLocation() != null
					&& thongTinKhachHang.getLocation().getAddr() != null
					&& !thongTinKhachHang.getLocation().getAddr().equals(txtContentDonKhach.getText().toString())
					&& getApp().getRootTaxiModel().getState() == 5) {
				txtContentDonKhach.setText(thongTinKhachHang.getLocation().getAddr());
				if (getApp().getSettingUser().getSizeDonKhach() != 0) {
					txtContentDonKhach.setTextSize(getApp().getSettingUser().getSizeDonKhach());
				}
				updateViewAddress();
			}

			// In state 6 the pickup text is emptied. The empty-text check below then stops a
			// pickup route from being drawn during the ride.
			if (getApp().getRootTaxiModel().getState() == 6) {
        txtContentDonKhach.setText("");
        if (getApp().getSettingUser().getSizeDonKhach() != 0) {
          txtContentDonKhach.setTextSize(getApp().getSettingUser().getSizeDonKhach());
        }
      }

			boolean isDrawDiemDon = true;
			// The pickup polyline's tag holds the customer id it was drawn for. If the tag matches
			// this customer, the route is not requested again.
			if (diemdonPolyline != null && diemdonPolyline.getTag() != null
					&& (int) diemdonPolyline.getTag() == thongTinKhachHang.getId()) {
				isDrawDiemDon = false;
			}

			// A route is requested only once the map is ready, the pickup row is visible and
			// pickup text exists. The last argument 0 goes with the true flag passed to
			// findDirections.
			if (isDrawDiemDon && isMapReady && llAddressDiemDon.getVisibility() == View.VISIBLE && !txtContentDonKhach.getText().toString().isEmpty()
					&& thongTinKhachHang.getLocation() != null) {
				findDirections(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(),
						getApp().getRootTaxiModel().getThongTinDinhVi().getLng(),
						thongTinKhachHang.getLocation().getLat(), thongTinKhachHang.getLocation().getLng(), "driving",
						true, 0);
			}

			// The destination is set up at most once per ride id, tracked in idCuocDiemDen. It
			// needs state 6, no destination edit in progress, a non-empty address that differs
			// from the shown one, and non-zero coordinates. A point at lat 0 or lng 0 counts as
			// having no destination.
			if (thongTinKhachHang.getEnd() != null
					&& thongTinKhachHang.getEnd().getAddr() != null &&
					!thongTinKhachHang.getEnd().getAddr().equals(txtDiemKhachDen.getText().toString()) && !thongTinKhachHang.getEnd().getAddr().isEmpty()
					&& idCuocDiemDen != thongTinKhachHang.getId() && getApp().getRootTaxiModel().getState() == 6 &&
					!getApp().isEditDiemDen.getValue()
					&& thongTinKhachHang.getEnd().getLat() != 0 && thongTinKhachHang.getEnd().getLng() != 0) {
				if (thongTinKhachHang.getEnd().getAddr() != null && !thongTinKhachHang.getEnd().getAddr().isEmpty()) {
				  // A destination polyline already cached for this customer id in
				  // hashMapPolylineDiemDen stops a second setupDiemDen call.
				  if (hashMapPolylineDiemDen.get(thongTinKhachHang.getId()) == null && isMapReady && getApp().getRootTaxiModel().getState() == 6 &&
              !getApp().isEditDiemDen.getValue()
              && thongTinKhachHang.getEnd().getLat() != 0 && thongTinKhachHang.getEnd().getLng() != 0 && thongTinKhachHang.getEnd().getAddr() != null && !thongTinKhachHang.getEnd().getAddr().isEmpty()) {
  					setupDiemDen(new it.mahd.taxidriver.model.Location(thongTinKhachHang.getEnd()), "");
          }
				} else {
					txtDiemKhachDen.setText("Không có địa chỉ điểm đến");
				}
				// The id is recorded and the edit flag cleared even when no polyline was drawn.
				// Later updates for the same ride skip this block.
				idCuocDiemDen = thongTinKhachHang.getId();
				getApp().isEditDiemDen.setValue(false);
			}

			// Cập nhật tên khách hàng và điện thoại.
			if (thongTinKhachHang.getName() != null && !thongTinKhachHang.getName().equals(txtName.toString())) {
				txtName.setVisibility(View.VISIBLE);
				txtName.setText(thongTinKhachHang.getName());
				if (getApp().getSettingUser().getSizeNameCustomer() != 0) {
					txtName.setTextSize(getApp().getSettingUser().getSizeNameCustomer());
				}
			} else {
				txtName.setVisibility(View.GONE);
			}

			if (thongTinKhachHang.getNote() != null && !thongTinKhachHang.getNote().equals(txtNote)
					&& !thongTinKhachHang.getNote().isEmpty()) {
				txtNote.setVisibility(View.VISIBLE);
				txtNote.setText("Ghi chú: " + thongTinKhachHang.getNote());
				if (getApp().getSettingUser().getSizeNameCustomer() != 0) {
					txtNote.setTextSize(getApp().getSettingUser().getSizeNameCustomer());
				}
			} else {
				txtNote.setVisibility(View.GONE);
			}

			if (thongTinKhachHang.getPhone() != null && !thongTinKhachHang.getPhone().isEmpty()) {
				// The number is shown only when getHashMapNhanDon reports true for this id.
				// Otherwise the text is empty, but the call row still becomes visible because a
				// phone number exists.
				txtPhoneNumber.setText(getApp().getHashMapNhanDon(Integer.valueOf(thongTinKhachHang.getId())) ? thongTinKhachHang.getPhone() : "");
				llActionCall.setVisibility(View.VISIBLE);
				if (getApp().getSettingUser().getSizeNameCustomer() != 0) {
					// The phone text is 8 sp larger than the name size. For example, a name size
					// of 16 gives 24.
					txtPhoneNumber.setTextSize(getApp().getSettingUser().getSizeNameCustomer() + 8);
				}
			} else {
				llActionCall.setVisibility(View.GONE);
			}

			// Each tag is added or updated by its key string, and removed when its condition no
			// longer holds. Repeated calls therefore never stack duplicate tags.
			if (thongTinKhachHang.getIsselloff()) {
				addStautsCustomerViewGroup(getString(R.string.txt_khuyen_mai), getString(R.string.txt_khuyen_mai), R.drawable.shape_rectangle_fill_red, 17, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showInfoPromotion(getApp().getRootTaxiModel().getThongTinKhachHang());
					}
				});
			} else {
				removeStautsCustomerViewGroup(getString(R.string.txt_khuyen_mai));
			}

			if (thongTinKhachHang.getIdBangGiaTuyen() != 0 && thongTinKhachHang.getBangGiaTuyen() != null) {
				addStautsCustomerViewGroup(getString(R.string.txt_tuyen), getString(R.string.txt_tuyen), R.drawable.shape_rectangle_fill_red, 17, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showBangGiaTuyen(getApp().getRootTaxiModel().getThongTinKhachHang());
					}
				});
			} else {
				removeStautsCustomerViewGroup(getString(R.string.txt_tuyen));
			}

			if (thongTinKhachHang.getMoney() != 0 && getApp().isKDV()) {
				// The amount is rounded to a whole number before formatting and suffixed with "đ".
				// For example, 25400.6 becomes 25401 before the formatter is applied.
				String money = UtilView.getFormatNumble().format(Math.round(thongTinKhachHang.getMoney())) + "đ";
				addStautsCustomerViewGroup(money, getString(R.string.tag_money), 0, 17, null);
			} else {
				removeStautsCustomerViewGroup(getString(R.string.tag_money));
			}

			if (thongTinKhachHang.getDistance() != 0 && getApp().isKDV()) {
				// The distance is divided by 1000 and suffixed with "Km". For example, 2500
				// becomes 2.5 before formatting.
				String distance = UtilView.getFormatNumble2().format(thongTinKhachHang.getDistance()/1000.0) + "Km";
				addStautsCustomerViewGroup(distance, getString(R.string.tag_distance), 0, 17, null);
			} else {
				removeStautsCustomerViewGroup(getString(R.string.tag_distance));
			}

			// Records that this customer's info has been shown.
			DDApplication.infoCustomeShowed.put(thongTinKhachHang.getId(), true);
		} else {
			txtContentDonKhach.setText("");
		}
	}

	/**
	 * Adds or updates a status row in llStatusCustomer, keyed by tagItem on the title view. A
	 * non-zero colorCode tints both the background, through a MULTIPLY filter, and the text.
	 */
	private void addStautsCustomer(String name, String tagItem, int colorCode, float sizeText, View.OnClickListener onclickListener) {
    TextView  textViewCheck = checkStautsCustomer(tagItem);
    if (textViewCheck != null) {
      textViewCheck.setText(name);
    } else {
      LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View rowView = inflater.inflate(R.layout.status_customer_item, null);
      TextView textView = (TextView) rowView.findViewById(R.id.txtTitle);
      if (colorCode != 0) {
        Drawable unwrappedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_rectangle_fill_transparent);
        // MULTIPLY keeps the shape's alpha and multiplies its colour channels by colorCode.
        unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(colorCode, PorterDuff.Mode.MULTIPLY));
        textView.setBackground(unwrappedDrawable);
        textView.setTextColor(colorCode);
      }
      textView.setText(name);
      textView.setTag(tagItem);
      if (sizeText > 0) {
        textView.setTextSize(sizeText);
      }
      if (onclickListener != null) {
        rowView.setOnClickListener(onclickListener);
      }
      llStatusCustomer.addView(rowView);
    }
	}

	/**
	 * Adds or updates a tag in tagGroup. The key is set on both the row and its title view: lookup
	 * matches the title's tag, while removal matches the row's tag.
	 */
	private void addStautsCustomerViewGroup(String name, String tagItem, int drawableres, float sizeText, View.OnClickListener onclickListener) {
    TextView  textViewCheck = checkStautsCustomerViewGroup(tagItem);
    if (textViewCheck != null) {
      textViewCheck.setText(name);
    } else {
      LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View rowView = inflater.inflate(R.layout.status_customer_item, null);
      rowView.setTag(tagItem);
      TextView textView = (TextView) rowView.findViewById(R.id.txtTitle);
      if (drawableres != 0) {
        Drawable unwrappedDrawable = ContextCompat.getDrawable(getContext(), drawableres);
        textView.setBackground(unwrappedDrawable);
      }
      textView.setText(name);
      textView.setTag(tagItem);
      if (sizeText > 0) {
        textView.setTextSize(sizeText);
      }
      if (onclickListener != null) {
        rowView.setOnClickListener(onclickListener);
      }
      tagGroup.addView(rowView);
    }
	}

	private TextView checkStautsCustomer(String tag) {
    final int count = llStatusCustomer.getChildCount();
    if (count > 0) {
      for (int i = 0; i < count; i++) {
        View view = (View) llStatusCustomer.getChildAt(i);
        if (view != null) {
          TextView view1 = (TextView) view.findViewById(R.id.txtTitle);
          // Every child's title tag is cast to String, so every row added to these containers must
          // carry a String tag.
          if (view1 != null && ((String) view1.getTag()).equals(tag)) {
            return view1;
          }
        }
      }
    }
    return null;
  }

	/**
	 * Returns the title view whose tag equals tag, or null when no row has it, including when the
	 * group is empty.
	 */
	private TextView checkStautsCustomerViewGroup(String tag) {
    final int count = tagGroup.getChildCount();
    if (count > 0) {
      for (int i = 0; i < count; i++) {
        View view = (View) tagGroup.getChildAt(i);
        if (view != null) {
          TextView view1 = (TextView) view.findViewById(R.id.txtTitle);
          if (view1 != null && ((String) view1.getTag()).equals(tag)) {
            return view1;
          }
        }
      }
    }
    return null;
  }

	private void removeStautsCustomer(String tag) {
		final int count = llStatusCustomer.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View view = (View) llStatusCustomer.getChildAt(i);
				if (view != null) {
					TextView view1 = (TextView) view.findViewById(R.id.txtTitle);
					if (view1 != null && ((String) view1.getTag()).equals(tag)) {
						llStatusCustomer.removeViewAt(i);
					}
				}
			}
		}
	}

  private void removeStautsCustomerViewGroup(String tag) {
    final int count = tagGroup.getChildCount();
    if (count > 0) {
      for (int i = 0; i < count; i++) {
        View view = (View) tagGroup.getChildAt(i);
        // Here the match is on the row's own tag, which addStautsCustomerViewGroup sets alongside
        // the title tag.
        if (view != null && view != null && ((String) view.getTag()).equals(tag)) {
          tagGroup.removeViewAt(i);
        }
      }
    }
  }

	/**
	 *  Nhận điều xe
	 */
	private void NhanDieuXe(final TaxiModel taxiModel) {
		// Only outside states 5 and 6, and only once per dispatch id.
		if (taxiModel.getState() != 5 && taxiModel.getState() != 6 &&  !currentAddress.equals(taxiModel.getId())) {
			currentAddress = taxiModel.getId();

			// Close a dialog that is still open and carry its counter over.
			int count = 0;
			// If a dialog is still open, its counter is carried over and the new dialog shows it
			// plus one. For example, an open dialog with count 2 is replaced by one that shows 3.
			if (DieuxeDialog.isShowing()) {
				count = DieuxeDialog.count;
				DieuxeDialog.dismiss();
			}

			// Build the dispatch dialog.
			DieuxeDialog = new DieuXeDialog(getContext());
			DieuxeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			DieuxeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			DieuxeDialog.setContentView(R.layout.dieuxe_dialog);
			DieuxeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			ProgressBar progBar = (ProgressBar) DieuxeDialog.findViewById(R.id.progress_bar);
			BlinkTextView txtTip = (BlinkTextView) DieuxeDialog.findViewById(R.id.txt_tip);
			RelativeLayout llNhanDiem = (RelativeLayout) DieuxeDialog.findViewById(R.id.ll_background_dieuxe);
			RippleBackground background = (RippleBackground) DieuxeDialog.findViewById(R.id.ripple_background_dieuxe);
			Button btnTuChoi = (Button) DieuxeDialog.findViewById(R.id.btn_tuchoi_dialog);
			LinearLayout llSoCuocDieu = (LinearLayout) DieuxeDialog.findViewById(R.id.ll_socuoc_dieu);
			final TextView txtSoCuoc = (TextView) DieuxeDialog.findViewById(R.id.txt_socuoc_dieu);
			TextView view1 = (TextView) DieuxeDialog.findViewById(R.id.title_address_diemdon);
			Button button = (Button) DieuxeDialog.findViewById(R.id.btnNhanDiem);

			txtSoCuoc.setText(String.valueOf(count + 1));

			// When getTungdiem() is on, the ride counter shows. In both branches the reject button
			// ends up hidden by the next line.
			if (getApp().getConfigServer().getTungdiem()) {
				llSoCuocDieu.setVisibility(View.VISIBLE);
				btnTuChoi.setVisibility(View.GONE);
			} else {
				llSoCuocDieu.setVisibility(View.GONE);
				btnTuChoi.setVisibility(View.VISIBLE);
			}
			btnTuChoi.setVisibility(View.GONE);

			// The counter is read back from the text just set, so it always equals count + 1.
			DieuxeDialog.count = Integer.valueOf(txtSoCuoc.getText().toString());

			final BlinkTextView titleCount = (BlinkTextView) DieuxeDialog.findViewById(R.id.nhan_diem_count);

			txtTip.setFadingDuration(300);
			titleCount.setFadingDuration(1000);
			titleCount.setDelayAfterFadein(0);
			titleCount.setDelayAfterFadeout(0);

			// The bar has ten steps per configured second to match the 100 ms ticks. For example,
			// a countdown of 15 gives a maximum of 150, a 15000 ms timer, and progress set to
			// millisUntilFinished / 100.
			progBar.setMax(Integer.valueOf(getApp().getConfigServer().getCountdown()) * 10);

			Log.d("testViewDialog", "ma code 0");
			background.startRippleAnimation();

			// Countdown over the configured number of seconds, ticking every 100 ms.
			if (countTimer != null) {
				countTimer.cancel();
				countTimer = null;
			}
			countTimer = new CountDownTimer(Integer.valueOf(getApp().getConfigServer().getCountdown()) * 1000, 100) {
				public void onTick(long millisUntilFinished) {

					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run() {
							titleCount.setText(millisUntilFinished / 1000 + "s");
							progBar.setProgress((int) millisUntilFinished / 100);
							Log.d("timer", "timer:" + millisUntilFinished);
						}
					});
				}
				// When time runs out, the dialog closes without sending any command to the server.
				public void onFinish() {
					DieuxeDialog.dismiss();

				}
			};

			// With one-touch on, tapping the dialog background accepts the dispatch. Otherwise the
			// slide bar must be dragged.
			if (getApp().getSettingUser().isOneTouch()) {
				llNhanDiem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The timer is cancelled before accepting so that onFinish cannot fire
						// after the accept. Command 100 is sent when getTungdiem() is on, and
						// command 6 otherwise.
						if (countTimer != null) {
							countTimer.cancel();
						}
						if (getApp().getConfigServer().getTungdiem()) {
							pushServerCommand(100);
						} else {
							pushServerCommand(6);
						}
						DieuxeDialog.dismiss();
					}
				});
				txtTip.setVisibility(View.VISIBLE);
			} else {
				final UnlockBar slideToAccept = (UnlockBar) DieuxeDialog.findViewById(R.id.slide_to_select);
				slideToAccept.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
					@Override
					public void onUnlock() {
						if (countTimer != null) {
							countTimer.cancel();
						}
						if (getApp().getConfigServer().getTungdiem()) {
							pushServerCommand(100);
						} else {
							pushServerCommand(6);
						}
						DieuxeDialog.dismiss();;
					}
				});
				txtTip.setVisibility(View.GONE);
			}

			btnTuChoi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DieuxeDialog.dismiss();
					// Rejecting sends command 101.
					pushServerCommand(101);
				}
			});
			countTimer.start();

			// Cancelling the dialog pauses the HXSound playback.
			DieuxeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// this code will be executed after the dialog has cancelled (called upon the
					// onCancel event
					HXSound.pause();
				}
			});

			new HttpParamsList();
			DieuxeDialog.show();
		}
	}

	/**
	 * Updates the pickup text from the model only when the address differs from what is shown,
	 * then refreshes the address view. The model is cast to TaxiModelNew, so callers must pass
	 * that type.
	 */
	private void stateDonKhach(TaxiModel taxiModel) {
		ThongTinKhachHang thongTinKhachHang = ((TaxiModelNew) taxiModel).getThongTinKhachHang();
		if (thongTinKhachHang != null && thongTinKhachHang.getLocation().getAddr() != null
				&& !thongTinKhachHang.getLocation().getAddr().equals(txtContentDonKhach.getText().toString())) {
			txtContentDonKhach.setText(thongTinKhachHang.getLocation().getAddr());
			if (getApp().getSettingUser().getSizeDonKhach() != 0) {
				txtContentDonKhach.setTextSize(getApp().getSettingUser().getSizeDonKhach());
			}
			updateViewAddress();
		}
	}
}
