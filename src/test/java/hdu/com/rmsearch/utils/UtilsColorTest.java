/*
 * Checks UtilsColor's conversions between colour ints, hex text, RGB and CIELAB, and its
 * decryption of the Base64 AES text the backend sends. LAB results are compared with tolerances
 * because the conversions round.
 */
package hdu.com.rmsearch.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The colour conversions that the colour search and the colour library rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsColorTest {

    @Test
    public void hexTextBothWays() {
        // convertToRGB gives lowercase hex with two digits per channel and no alpha, while rgb2Hex
        // gives uppercase.
        assertEquals("0102ff", UtilsColor.convertToRGB(Color.rgb(1, 2, 255)));
        assertEquals("FF0010", UtilsColor.rgb2Hex(255, 0, 16));
        // A three-digit string is read as shorthand, each digit doubled (a to aa, b to bb, c to
        // cc), with alpha set to FF.
        assertEquals(0xFFAABBCC, UtilsColor.convertToColorInt("abc"));
        // Other short strings are zero-padded on the left, so "1" becomes 000001 with full alpha.
        assertEquals(0xFF000001, UtilsColor.convertToColorInt("1"));
        assertEquals(0xFF123456, UtilsColor.convertToColorInt("123456"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void colorIntRefusesNonHex() {
        // A single non-hex character makes the whole string rejected.
        UtilsColor.convertToColorInt("12345g");
    }

    @Test
    public void labAndRgbRoundTrip() {
        // White must come out as L near 100 with a and b near 0, within 0.5 for rounding.
        float[] white = UtilsColor.RGB2LAB(255, 255, 255);
        assertEquals(100f, white[0], 0.5f);
        assertEquals(0f, white[1], 0.5f);
        assertEquals(0f, white[2], 0.5f);
        float[] lab = UtilsColor.RGB2LAB(200, 40, 90);
        // lab2Rgb takes doubles, so the float result is widened. The round trip must land within 2
        // of each original channel.
        int[] rgb = UtilsColor.lab2Rgb(new double[]{lab[0], lab[1], lab[2]});
        assertEquals(200, rgb[0], 2);
        assertEquals(40, rgb[1], 2);
        assertEquals(90, rgb[2], 2);
    }

    @Test
    public void desEncryptReadsWhatTheBackendEncrypts() throws Exception {
        // NoPadding needs a whole 16-byte block, so copyOf fills the text out with zero bytes, and
        // desEncrypt must drop them to return the bare text.
        byte[] plain = Arrays.copyOf("200,40,90".getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"),
                new IvParameterSpec("YOUR_AES_IV_16BY".getBytes()));
        String sent = Base64.encodeToString(cipher.doFinal(plain), Base64.DEFAULT);
        assertEquals("200,40,90", UtilsColor.desEncrypt(sent));
        // Text that does not decode to a whole block gives null instead of an exception.
        assertNull(UtilsColor.desEncrypt("not-a-block"));
    }
}
