/*
 * Runs a full-screen BarcodeView limited to QR Code, Data Matrix and Codabar, and acts as its
 * result handler. The first decoded result stops the camera and returns the text and format name
 * to the caller as the extras "result" and "format" with RESULT_OK. Leaving with back finishes
 * without setting a result. The camera is closed in onStop and reopened in onRestart.
 */
package in.appbox.Activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import app.barcode.BarcodeView;

import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BarcodeScannerActivity extends AppCompatActivity implements BarcodeView.ResultHandler {

    private BarcodeView scannerView;

    @Override
    public void handleResult(final Result result) {

        AppUtils.logError("TAG",result.getText());
        AppUtils.logError("TAG",result.getBarcodeFormat().toString());

        // Both stops run before finish so the camera is released, even though the view has already
        // stopped its preview.
        scannerView.stopCameraPreview();
        scannerView.stopCamera();

        final Intent intent = new Intent();
        intent.putExtra("result",result.getText());
        intent.putExtra("format",result.getBarcodeFormat().toString());

        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        scannerView.stopCameraPreview();
        scannerView.stopCamera();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the scanner view as the content view
        super.onCreate(savedInstanceState);
        scannerView = new BarcodeView(this);

        // Programmatically initialize the scanner view

        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.CODABAR);
        // Replaces the thirteen default formats; setFormats rebuilds the decoder with these hints.
        scannerView.setFormats(formats);

        scannerView.setLayoutParams(new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        setContentView(scannerView);

        Log.e("TAG", "onCreate: "+ Camera.getNumberOfCameras());
        // Opens camera id 0; frames are ignored until the result handler is registered just after.
        scannerView.startCamera(0);

        // Register ourselves as a handler for scan results.
        scannerView.setResultHandler(this);
    }

    /**
     * The camera is released while the screen is stopped, so other apps can use it, and opened
     * again when the screen comes back.
     */
    @Override
    protected void onStop() {
        scannerView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        scannerView.startCamera(0);
    }
}
