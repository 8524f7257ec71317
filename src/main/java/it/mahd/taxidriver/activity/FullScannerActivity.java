package it.mahd.taxidriver.activity;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import it.mahd.taxidriver.model.QRCodeCardModel;
import it.mahd.taxidriver.model.QRCodeModel;

/**
 * Scans one QR code with the camera. Its text is JSON: with the extra "TypeThanhToan" 2 an SCC
 * card (QRCodeCardModel), otherwise a payment code (QRCodeModel); it goes to callBack, then the
 * screen closes.
 */
public class FullScannerActivity extends Activity implements BarcodeCallback {

    public static CallBack callBack;

    private DecoratedBarcodeView barcodeView;

    public interface CallBack {
        void onResult(QRCodeModel rawResult);

        void onResult(QRCodeCardModel rawResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new DecoratedBarcodeView(this);
        setContentView(barcodeView);
        barcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        if (callBack != null) {
            Gson gson = new Gson();
            try {
                if (getIntent().getIntExtra("TypeThanhToan", 0) == 2) {
                    callBack.onResult(gson.fromJson(result.getText(), QRCodeCardModel.class));
                } else {
                    callBack.onResult(gson.fromJson(result.getText(), QRCodeModel.class));
                }
            } catch (RuntimeException e) {
                // Not a code of this app: nothing is handed on.
            }
        }
        finish();
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
