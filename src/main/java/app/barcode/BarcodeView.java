/*
 * Turns camera preview frames into decoded barcodes on top of the base scanner view. Each frame
 * reaches onPreviewFrame, is rotated on portrait screens, cropped by createSource and decoded by a
 * MultiFormatReader whose format hints come from getFormats. A miss asks the camera for one more
 * frame. A hit goes to the registered ResultHandler on the main thread, which clears the handler
 * and stops the preview, so setResultHandler must be called again before another result is
 * delivered.
 */
package app.barcode;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.DisplayUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeView extends BarcodeScannerView {

    /**
     * Default set of thirteen 1D and 2D formats, used whenever formats is null; it is a public,
     * mutable static list shared by every instance.
     */
    public static final List<BarcodeFormat> FORMATS = new ArrayList<BarcodeFormat>();

    static {
        FORMATS.add(BarcodeFormat.UPC_A); // 1D
        FORMATS.add(BarcodeFormat.UPC_E);
        FORMATS.add(BarcodeFormat.EAN_13);
        FORMATS.add(BarcodeFormat.EAN_8);
        FORMATS.add(BarcodeFormat.RSS_14);
        FORMATS.add(BarcodeFormat.CODE_39);
        FORMATS.add(BarcodeFormat.CODE_93);
        FORMATS.add(BarcodeFormat.CODE_128);
        FORMATS.add(BarcodeFormat.ITF);
        FORMATS.add(BarcodeFormat.CODABAR);
        FORMATS.add(BarcodeFormat.QR_CODE); // 2D
        FORMATS.add(BarcodeFormat.DATA_MATRIX);
        FORMATS.add(BarcodeFormat.PDF_417);
    }

    private List<BarcodeFormat> formats;
    private ResultHandler resultHandler;
    private MultiFormatReader reader;

    public BarcodeView(Context context) {
        super(context);
        setupReader();
    }

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    /**
     * Replaces the reader with one whose only hint is the current format collection; the
     * constructor and setFormats both run it, so a format change applies from the next frame.
     */
    private void setupReader() {
        Map<DecodeHintType, Object> hintMap = new EnumMap<>(DecodeHintType.class);
        hintMap.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
        reader = new MultiFormatReader();
        reader.setHints(hintMap);
    }

    public Collection<BarcodeFormat> getFormats() {
        if (formats == null) {
            return FORMATS;
        }
        return formats;
    }

    /**
     * Crops the frame to the base view's framing rectangle in preview coordinates; returns null
     * when there is no rectangle or the library rejects the crop, and onPreviewFrame then skips
     * decoding.
     */
    public PlanarYUVLuminanceSource createSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview(width, height);
        if (rect == null) return null;

        // Go ahead and assume it's YUV rather than die.
        PlanarYUVLuminanceSource source = null;

        try {
            source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                    rect.width(), rect.height(), false);
        } catch (Exception e) {
        }

        return source;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (resultHandler == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;

            if (DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                // rotate the frame by 90 degrees for portrait screens
                byte[] rotatedData = new byte[data.length];
                // Rotates only the luminance plane 90 degrees clockwise: pixel (x, y) moves to row
                // x, column height - 1 - y. With width 4 and height 2, index 0 lands at 0*2+2-0-1
                // = 1 and index 7 (x 3, y 1) at 3*2+2-1-1 = 6. Bytes past width*height stay zero,
                // and the luminance source reads only that plane.
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        rotatedData[x * height + height - y - 1] = data[y * width + x];
                    }
                }
                data = rotatedData;
                int tmp = width;
                width = height;
                height = tmp;
            }

            Result rawResult = null;
            PlanarYUVLuminanceSource source = createSource(data,width,height);
            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    // A ReaderException means no barcode was found in this frame; it and the two
                    // runtime exceptions caught here leave rawResult null, so another frame is
                    // requested.
                    rawResult = reader.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    // continue
                } catch (NullPointerException npe) {
                } catch (ArrayIndexOutOfBoundsException aoe) {

                } finally {
                    // Clears the reader's state after every attempt, hit or miss.
                    reader.reset();
                }
            }

            final Result finalRawResult = rawResult;

            if (finalRawResult != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Taking and clearing the handler makes delivery one-shot; later frames
                        // return at the top because resultHandler is null.
                        ResultHandler tmpResultHandler = resultHandler;
                        resultHandler = null;

                        stopCameraPreview();

                        if (tmpResultHandler != null) {
                            tmpResultHandler.handleResult(finalRawResult);
                        }
                    }
                });
            } else {
                // Scanning moves one frame at a time: each miss registers this view for exactly
                // one more preview frame.
                camera.setOneShotPreviewCallback(this);
            }
        } catch(RuntimeException e) {
            Log.e("ZXingScannerView", e.toString(), e);
        }
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
        setupReader();
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }
}
