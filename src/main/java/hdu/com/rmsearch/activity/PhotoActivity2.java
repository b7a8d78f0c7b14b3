package hdu.com.rmsearch.activity;

/**
 * Takes a photo for a picture slot of AddProductActivity that already holds one (setImg2); hands
 * it back the same way as PhotoActivity.
 */
public class PhotoActivity2 extends PhotoActivity {
}
