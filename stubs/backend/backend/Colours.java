/* Part of the backend replacement (see Backend): the colour library (the operator's seed series and
 * colours), Lab and ΔE helpers, the encrypted rgbValue, and the home feed's seed data (banners,
 * notices, the ad pages, the app's latest version). */
package backend;

import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

class Colours {
    private final Store store;

    Colours(Backend backend) {
        this.store = backend.store;
        backend.route("/color-library/findSearchColorLibraryList", call -> call.page(store.all("colorLibrary", c -> Staff.like(c, "csName", call.str("csName")))));
        backend.route("/color-details/findSearchColorDetailsList", call -> {
            String csId = call.str("csId");
            String search = call.str("colorSearch").trim();
            String state = call.str("colorState");
            double[] lab = "3".equals(state) ? askedLab(call) : null;
            List<JsonObject> rows = store.all("colorDetails", c -> {
                if (!csId.isEmpty() && !csId.equals(Store.text(c, "csId"))) {
                    return false;
                }
                String field = "1".equals(state) ? "colorName" : "2".equals(state) ? "colorNumber" : null;
                return field == null || Store.text(c, field).toLowerCase().contains(search.toLowerCase());
            });
            return call.page(answerRows(rows, lab));
        });

        // Home feed: banners, notices and the latest version are the operator's seed data.
        for (JsonObject ad : store.table("advertisement")) {
            backend.files.put("seed-ad-" + Store.text(ad, "advertisementId") + ".png", banner(Store.text(ad, "adColor")));
        }
        backend.route("/advertisement/frontPageCarouselList", call -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject ad : store.table("advertisement")) {
                JsonObject row = Rows.pick(ad, "advertisementId", "adType", "connectId");
                row.addProperty("adUrl", backend.baseUrl() + "/files/seed-ad-" + Store.text(ad, "advertisementId") + ".png");
                out.add(row);
            }
            return out;
        });
        backend.route("/announcement/announceentlList", call -> call.page(store.table("announcement")));
        // The ad pages a banner links to (connectId = webinfoId), served back as plain HTML.
        for (JsonObject web : store.table("webinfo")) {
            backend.files.put("seed-web-" + Store.text(web, "webinfoId") + ".html",
                    ("<html><body>" + Store.text(web, "webBody") + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        backend.route("/webinfo/getWebInfo", call -> {
            JsonObject web = store.byId("webinfo", "webinfoId", call.str("webinfoId"));
            JsonObject out = Rows.pick(web, "webinfoId", "webTitle", "contact", "telephone");
            out.addProperty("webUrl", backend.baseUrl() + "/files/seed-web-" + Store.text(web, "webinfoId") + ".html");
            return out;
        });
        backend.route("/update_check/app-release/getAppVersion", call -> {
            JsonObject release = store.find("appRelease", r -> Store.text(r, "terminalType").equals(call.str("terminalType")));
            if (release == null) {
                throw new Backend.Refusal("273", "暂无版本信息");
            }
            return release;
        });
    }

    /** The colours ordered by ΔE to the asked Lab when there is one, with diffV and rgbValue as the app reads them. */
    private static List<JsonObject> answerRows(List<JsonObject> rows, double[] lab) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : rows) {
            JsonObject row = Rows.pick(c, "colorId", "colorName", "colorNumber", "csId", "labL", "labA", "labB");
            row.addProperty("rgbValue", encrypt(Store.text(c, "rgb")));
            row.addProperty("diffV", lab == null ? "" : String.format("%.2f", deltaE(lab, libraryLab(c))));
            out.add(row);
        }
        if (lab != null) {
            out.sort(Comparator.comparingDouble(r -> Double.parseDouble(Store.text(r, "diffV"))));
        }
        return out;
    }

    /** The Lab a colour search sends, obfuscated: labL = round(L*100)*13+123, labA = ..*17+456, labB = ..*19+789. */
    static double[] askedLab(Call call) {
        return new double[]{
                (num(call.str("labL")) - 123) / 13 / 100,
                (num(call.str("labA")) - 456) / 17 / 100,
                (num(call.str("labB")) - 789) / 19 / 100};
    }

    /** A library colour's Lab (plain values in the seed). */
    static double[] libraryLab(JsonObject colour) {
        return new double[]{num(Store.text(colour, "labL")), num(Store.text(colour, "labA")), num(Store.text(colour, "labB"))};
    }

    /** A product's Lab, saved by the supplier as round(L*100) text; null when it has none. */
    static double[] productLab(JsonObject product) {
        if (Store.text(product, "labL").isEmpty()) {
            return null;
        }
        return new double[]{num(Store.text(product, "labL")) / 100, num(Store.text(product, "labA")) / 100, num(Store.text(product, "labB")) / 100};
    }

    /** CIE76 colour difference. */
    static double deltaE(double[] x, double[] y) {
        return Math.sqrt(Math.pow(x[0] - y[0], 2) + Math.pow(x[1] - y[1], 2) + Math.pow(x[2] - y[2], 2));
    }

    /** Base64 of AES/CBC/NoPadding of the hex text zero-padded to 16 bytes, as UtilsColor.desEncrypt reads it. */
    static String encrypt(String hex) {
        if (hex.isEmpty()) {
            return "";
        }
        try {
            byte[] plain = new byte[16];
            byte[] text = hex.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(text, 0, plain, 0, Math.min(16, text.length));
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"),
                    new IvParameterSpec("YOUR_AES_IV_16BY".getBytes()));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A plain banner picture in the ad's colour. */
    private static byte[] banner(String hex) {
        BufferedImage image = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(hex.isEmpty() ? "3366CC" : hex, 16)));
        g.fillRect(0, 0, 750, 300);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
