/*
 * Robolectric tests that feed synthetic NV21 preview frames to BarcodeView and check which ZXing
 * Results reach its result handler. frame builds a 600x400 luminance plane and can stamp a 200x200
 * QR code in its centre. startedView starts the view's camera, waits for a child view, lays the
 * view out and sets the camera's preview size to match the frames. Each test idles the main looper
 * before it asserts on the collected results.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import in.appbox.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BarcodeViewTest {

    private static final int WIDTH = 600;
    private static final int HEIGHT = 400;

    /** A camera frame (NV21) with the QR code of the text in its middle, or a blank one. */
    static byte[] frame(String text) throws Exception {
        // NV21 holds a full-size luminance plane followed by an interleaved chroma plane of half
        // that size: 600*400 = 240000 Y bytes plus 120000 chroma bytes gives 360000. Only the Y
        // plane is filled white here; the chroma bytes stay zero.
        byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(data, 0, WIDTH * HEIGHT, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    // Code row y lands on frame row 100+y (HEIGHT/2 - 100) and column x on 200+x
                    // (WIDTH/2 - 100), so the code covers rows 100..299 and columns 200..399. Set
                    // modules are written as 0 (black) and the rest as 255.
                    data[(HEIGHT / 2 - 100 + y) * WIDTH + WIDTH / 2 - 100 + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return data;
    }

    /** A scanner view whose camera is started and which is laid out at the preview's size. */
    static BarcodeView startedView(Camera camera) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BarcodeView view = new BarcodeView(activity);
        view.startCamera(0);
        TestApps.waitFor(() -> view.getChildCount() > 0);
        // The measure specs and layout swap the sides: the view is 400 wide and 600 tall, while
        // the camera preview set below is 600x400.
        view.measure(View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, HEIGHT, WIDTH);
        // The tests pass this same camera to onPreviewFrame, so its preview size must match the
        // 600x400 frames that frame builds.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        return view;
    }

    @Test
    public void decodesAQrFrameOnceAndHandsItsTextToTheHandler() throws Exception {
        Camera camera = Camera.open(0);
        BarcodeView view = startedView(camera);
        List<Result> results = new ArrayList<>();
        view.setResultHandler(results::add);

        // A blank white frame must decode to nothing.
        view.onPreviewFrame(frame(null), camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());

        view.onPreviewFrame(frame("https://example.com/scan"), camera);
        // The same code arrives in two frames, but exactly one result is expected.
        view.onPreviewFrame(frame("https://example.com/scan"), camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals("https://example.com/scan", results.get(0).getText());
        assertEquals(BarcodeFormat.QR_CODE, results.get(0).getBarcodeFormat());
    }

    @Test
    public void decodesOnlyTheFormatsThatWereSetAndNeedsAFramingRect() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BarcodeView unlaid = new BarcodeView(activity);
        // A view that was never laid out still reports the default BarcodeView.FORMATS, and
        // createSource returns null for it, which the test name ties to the missing framing rect.
        assertEquals(BarcodeView.FORMATS, unlaid.getFormats());
        assertNull(unlaid.createSource(frame(null), WIDTH, HEIGHT));

        Camera camera = Camera.open(0);
        BarcodeView view = startedView(camera);
        // With the formats narrowed to CODABAR, even a clear QR frame must give no result.
        view.setFormats(List.of(BarcodeFormat.CODABAR));
        List<Result> results = new ArrayList<>();
        view.setResultHandler(results::add);
        view.onPreviewFrame(frame("not a codabar"), camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }
}
