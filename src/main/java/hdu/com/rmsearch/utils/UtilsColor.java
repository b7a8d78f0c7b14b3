/*
 * Static colour helpers: hex-string and Android colour-int conversions, conversion between 8-bit
 * sRGB and CIE L*a*b* by way of XYZ in both directions, and a Base64 plus AES-CBC string decoder.
 * No method touches shared state, so they can be called in any order.
 */
package hdu.com.rmsearch.utils;

import android.graphics.Color;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UtilsColor {
    private static final float Xn = 0.950456F;
    private static final float Yn = 1.0F;
    private static final float Zn = 1.088754F;
    private static final float ONE_THIRD = 0.33333334F;
    private static final float LAB_OFFSET = 0.13793103F;


    /**
     * Hex digits come out lowercase and alpha is dropped; a one-digit channel is zero-padded, so
     * red 10 becomes "0a".
     */
    public static String convertToRGB(int color){
        String r = Integer.toHexString(Color.red(color));

        String g = Integer.toHexString(Color.green(color));

        String b = Integer.toHexString(Color.blue(color));
        if(r.length()==1)r = "0"+r;
        if(g.length()==1)g = "0"+g;
        if(b.length()==1)b = "0"+b;
        System.out.println("red====="+r);
        System.out.println("green====="+g);
        System.out.println("blue====="+b);
        String rgb = r+g+b;
        return rgb;
    }


    public static int convertToColorInt(String argb) throws IllegalArgumentException {

        if (!argb.matches("[0-9a-fA-F]{1,6}")) {

            throw new IllegalArgumentException(argb + " is not a valid color.");

        }

        // Three digits are shorthand and each is doubled ("a1f" gives "#aa11ff"); other lengths
        // are zero-padded on the left to six digits ("ff" gives "#0000ff"), which parseColor reads
        // as fully opaque.
        switch (argb.length()) {
            case 1:
                return Color.parseColor("#00000" + argb);
            case 2:
                return Color.parseColor("#0000" + argb);
            case 3:
                char r = argb.charAt(0), g = argb.charAt(1), b = argb.charAt(2);
                return Color.parseColor("#" + r + r + g + g + b + b);
            case 4:
                return Color.parseColor("#00" + argb);

            case 5:
                return Color.parseColor("#0" + argb);

            case 6:
                return Color.parseColor("#" + argb);

        }

        throw new IllegalArgumentException(argb + " is not a valid color.");

    }

    public static String rgb2Hex(int r, int g, int b) {

        // Components are not clamped; (255, 0, 16) gives "FF0010", and only values in 0..255 yield
        // exactly six characters.
        return String.format("%02X%02X%02X", new Object[]{Integer.valueOf(r), Integer.valueOf(g), Integer.valueOf(b)});

    }


    /**
     * From {L, a, b} the f values are rebuilt, turned into XYZ against the reference white, mixed
     * into linear RGB, gamma-encoded, scaled to 0..255, clamped and rounded; the array needs at
     * least three elements.
     */
    public static int[] lab2Rgb(double[] lab) {
        double l = lab[0], a = lab[1], b = lab[2];
        int[] rgb = new int[3];

        double tmp1 = (l + 16) / 116.0, tmp2 = a / 500.0 + tmp1, tmp3 = tmp1 - b / 200.0;

        // The linear branch inverts the 7.787 * t + 16/116 toe used in RGB2LAB, since 4/29 equals
        // 16/116.
        double y = tmp1 > 6.0 / 29.0 ? Math.pow(tmp1, 3) : (tmp1 - 4.0 / 29.0) / 7.787;
        double x = tmp2 > 6.0 / 29.0 ? Math.pow(tmp2, 3) : (tmp2 - 4.0 / 29.0) / 7.787;
        double z = tmp3 > 6.0 / 29.0 ? Math.pow(tmp3, 3) : (tmp3 - 4.0 / 29.0) / 7.787;


        x = 0.95047 * x;
        y = 1 * y;
        z = 1.08883 * z;

        double fineR = 3.2406 * x - 1.5372 * y - 0.4986 * z;
        double fineG = -0.9689 * x + 1.8758 * y + 0.0415 * z;
        double fineB = 0.0557 * x - 0.2040 * y + 1.0570 * z;
        fineR = fineR > 0.0031308 ? 1.055 * Math.pow(fineR, 1.0 / 2.4) - 0.055 : 12.92 * fineR;
        fineG = fineG > 0.0031308 ? 1.055 * Math.pow(fineG, 1.0 / 2.4) - 0.055 : 12.92 * fineG;
        fineB = fineB > 0.0031308 ? 1.055 * Math.pow(fineB, 1.0 / 2.4) - 0.055 : 12.92 * fineB;
        fineR = 255.0 * fineR;
        fineG = 255.0 * fineG;
        fineB = 255.0 * fineB;
        // Out-of-gamut inputs give components outside 0..255; clamping before rounding keeps the
        // results in range, as 255.0 has no fraction to round up.
        fineR = fineR < 0 ? 0 : fineR > 255 ? 255 : fineR;
        fineG = fineG < 0 ? 0 : fineG > 255 ? 255 : fineG;
        fineB = fineB < 0 ? 0 : fineB > 255 ? 255 : fineB;
        // Half-up rounding from the first two fractional digits: 127.5 gives t1 = 12750 % 100 =
        // 50, so 128, while 127.49 gives 49, so 127.
        int t1 = (int) (100 * fineR) % 100;
        if (t1 >= 50) {
            rgb[0] = (int) fineR + 1;
        } else {
            rgb[0] = (int) fineR;
        }

        t1 = (int) (100 * fineG) % 100;
        if (t1 >= 50) {
            rgb[1] = (int) fineG + 1;
        } else {
            rgb[1] = (int) fineG;
        }

        t1 = (int) (100 * fineB) % 100;
        if (t1 >= 50) {
            rgb[2] = (int) fineB + 1;
        } else {
            rgb[2] = (int) fineB;
        }

        return rgb;
    }

    private static float gamma(float x) {
        return x > 0.04045 ? (float) Math.pow((x + 0.055F) / 1.055F, 2.4000000953674316D) : x / 12.92F;
    }

    /**
     * White (255, 255, 255) makes each matrix row sum to about its reference-white divisor, so XYZ
     * becomes about 1, each f about 1, L about 100 and a, b about 0.
     */
    public static float[] RGB2LAB(int R, int G, int B) {
        float[] XYZ = new float[3];
        float[] Lab = new float[3];
        float r = gamma(R / 255.0F);
        float g = gamma(G / 255.0F);
        float b = gamma(B / 255.0F);

        XYZ[0] = 0.4124564F * r + 0.3575761F * g + 0.1804375F * b;
        XYZ[1] = 0.2126729F * r + 0.7151522F * g + 0.072175F * b;
        XYZ[2] = 0.0193339F * r + 0.119192F * g + 0.9503041F * b;
        XYZ[0] /= 0.950456F;
        XYZ[1] /= 1.0F;
        XYZ[2] /= 1.088754F;
        float fx;
        float fy;
        float fz;

        if (XYZ[1] > 0.008856F) {
            fy = (float) Math.pow((double) XYZ[1], 0.3333333432674408D);
        } else {
            fy = 7.787F * XYZ[1] + 0.13793103F;
        }

        if (XYZ[0] > 0.008856F) {
            fx = (float) Math.pow((double) XYZ[0], 0.3333333432674408D);
        } else {
            fx = 7.787F * XYZ[0] + 0.13793103F;
        }

        if (XYZ[2] > 0.008856F) {
            fz = (float) Math.pow((double) XYZ[2], 0.3333333432674408D);
        } else {
            fz = 7.787F * XYZ[2] + 0.13793103F;
        }

        Lab[0] = 116.0F * fy - 16.0F;
        // For black, fy = 0.13793103 makes 116 * fy - 16 fall just below zero in float arithmetic,
        // so L is floored at 0.
        Lab[0] = Lab[0] > 0.0F ? Lab[0] : 0.0F;
        Lab[1] = 500.0F * (fx - fy);
        Lab[2] = 200.0F * (fy - fz);
        return Lab;
    }


    /**
     * Base64-decodes, decrypts with AES/CBC/NoPadding using the fixed key and IV bytes, and trims
     * the text; trim drops every character at or below a space, trailing NUL characters included.
     * Any failure, such as bad Base64 or a length that is not a multiple of 16 bytes, is printed
     * and gives null.
     */
    public static String desEncrypt(String encryptData) {
        try {
            byte[] data = Base64.decode(encryptData, Base64.DEFAULT);
            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance("AES/CBC/NoPadding");
                SecretKeySpec keySpec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
                IvParameterSpec ivSpec = new IvParameterSpec("YOUR_AES_IV_16BY".getBytes());
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                byte[] bytes = cipher.doFinal(data);
                return new String(bytes).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
