/*
 * Checks CropImageView's crop rectangle. A two-colour PNG is written to a temp file, loaded into a
 * view laid out at 400x400, and the view is driven with synthetic touch drags. The static fields
 * of CropImageActivity are state the view reads. setUp sets mSwitch before the image is set, and
 * tearDown resets it and the four region values so that none of them carries into the next test.
 * Results are read as bitmap sizes and pixel colours from getCroppedImage.
 */
package hdu.com.rmsearch.crop;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The crop rectangle of a 400x200 photo (left half red, right half blue) fitted in a 400x400 view,
 * so the photo lies at y 100..300: the cropped bitmap has the size of the chosen region.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageViewTest {

    private CropImageView view;
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        // Blue fills the whole bitmap, then the clip limits the red fill to x 0..200, leaving the
        // right half blue.
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        c.clipRect(0, 0, 200, 200);
        c.drawColor(Color.RED);
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo = Uri.fromFile(f);
        // Set before setImageURI, because the starting rectangle is taken when the image is set,
        // as the last test shows by setting the image again.
        CropImageActivity.mSwitch = "1";
        view = new CropImageView(RuntimeEnvironment.getApplication(), null);
        // At 400 px wide the photo keeps scale 1, so a touch at view (x, y) is photo pixel (x, y -
        // 100).
        view.layout(0, 0, 400, 400);
        view.setImageURI(photo);
    }

    @After
    public void tearDown() {
        CropImageActivity.mSwitch = null;
        CropImageActivity.a = CropImageActivity.b = CropImageActivity.c = CropImageActivity.d = 0;
    }

    /**
     * One down, one move and one up at rising event times. The single move carries the whole drag,
     * so the start point decides whether a corner or the inside is grabbed.
     */
    private void drag(float x0, float y0, float x1, float y1) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void assertSize(int w, int h, Bitmap b) {
        // Compares one "WxH" string so a failure shows both dimensions at once.
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }

    @Test
    public void startsOnWholePhotoAndFollowsTheOutputScale() {
        assertSize(400, 200, view.getImage());
        // The output size scales the crop against the view: 800x800 doubles 400x200 to 800x400.
        assertSize(400, 200, view.getCroppedImage(400, 400));
        assertSize(800, 400, view.getCroppedImage(800, 800));
    }

    @Test
    public void cornerResizesAndInsideMovesWithinThePhoto() {
        // Dragging the top-left corner from (0,100) to (100,150) leaves photo x 100..400 and y
        // 50..200, which is 300x150. Pixel 50 is photo x 150 (red) and pixel 250 is photo x 350
        // (blue).
        drag(0, 100, 100, 150);
        Bitmap cropped = view.getCroppedImage(400, 400);
        assertSize(300, 150, cropped);
        assertEquals(Color.RED, cropped.getPixel(50, 75));
        assertEquals(Color.BLUE, cropped.getPixel(250, 75));

        // Moved far left and up, it stops at the photo's edge and keeps its size.
        drag(250, 225, -500, -500);
        cropped = view.getCroppedImage(400, 400);
        assertSize(300, 150, cropped);
        assertEquals(Color.RED, cropped.getPixel(150, 75));
        assertEquals(Color.BLUE, cropped.getPixel(250, 75));

        // A corner cannot pass the opposite one: the region stays at least 40 px each way.
        drag(300, 250, -100, -100);
        assertSize(40, 40, view.getCroppedImage(400, 400));
        // The bottom-right corner of the 40x40 region is at (40,140). Dragged far out, it is
        // clamped back to the whole 400x200 photo.
        drag(40, 140, 1000, 1000);
        assertSize(400, 200, view.getCroppedImage(400, 400));
    }

    @Test
    public void serverRegionIsUsedUnlessCroppingByHand() {
        // With mSwitch "1" these region values leave the crop on the whole photo. With "0", the
        // next image load takes them and gives 200x100.
        CropImageActivity.a = 20;
        CropImageActivity.b = 220;
        CropImageActivity.c = 120;
        CropImageActivity.d = 220;
        view.setImageURI(photo);
        assertSize(400, 200, view.getCroppedImage(400, 400));

        CropImageActivity.mSwitch = "0";
        view.setImageURI(photo);
        assertSize(200, 100, view.getCroppedImage(400, 400));
    }
}
