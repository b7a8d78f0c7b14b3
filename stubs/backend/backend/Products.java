/* Part of the backend replacement (see Backend): categories (seed), the enterprises' products, their
 * public lists, details, views and footprints, favourites and forwards, colour search (ΔE to the
 * products' saved Lab) and image search (a plain stand-in computed from the stored pictures). */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Products {
    static final String[] FIELDS = {"productName", "productNumber", "unitPrice", "rgbValue", "introduction", "openSearchFlag",
            "shortageFlag", "valuationCurrency", "colorStr", "productType", "img1Url", "img2Url", "img3Url", "img4Url",
            "ruleImgUrl", "videoUrl", "labL", "labA", "labB"};
    static final String[] LISTED = {"productId", "productName", "productNumber", "productType", "img1Url", "img2Url", "img3Url",
            "img4Url", "inventoryQuantity", "shortageFlag", "unitPrice", "valuationCurrency", "openSearchFlag"};
    private static final String[] IMAGES = {"img1Url", "img2Url", "img3Url", "img4Url"};
    private final Backend backend;
    private final Store store;
    /** Picture address -> its 4x4 grid of average colours. */
    private final Map<String, double[]> looks = new HashMap<>();

    Products(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
        backend.route("/product-type/findSearchProductTypeList", call -> call.page(store.table("productType")));
        backend.route("/eduoss/fileoss/uploadProductOssFile", call -> Rows.keep(backend, call));
        backend.route("/product/addProduct", call -> {
            JsonObject member = Staff.can(call, "p_l");
            JsonObject p = new JsonObject();
            p.addProperty("productId", store.newId());
            p.addProperty("enterpriseId", Store.text(member, "enterpriseId"));
            p.addProperty("inventoryQuantity", "0");
            p.addProperty("hitsCount", 0);
            p.addProperty("collects", 0);
            p.addProperty("forwards", 0);
            p.addProperty("createDate", Rows.now());
            save(p, call);
            store.table("product").add(p);
            return "添加成功";
        });
        backend.route("/product/updateProduct", call -> {
            Staff.can(call, "p_l");
            save(Staff.ownRow(call, "product", "productId", call.str("productId")), call);
            return "修改成功";
        });
        backend.route("/product/findEnterpriseProductDetails", call -> {
            // The supplier's own view keeps each picture in its place (img1..img4, then the ruler
            // picture), as the edit screen reads them; only trailing gaps are left out.
            JsonObject p = Staff.ownRow(call, "product", "productId", call.str("productId"));
            JsonObject out = details(p);
            JsonArray urls = new JsonArray();
            String[] places = {"img1Url", "img2Url", "img3Url", "img4Url", "ruleImgUrl"};
            int last = -1;
            for (int i = 0; i < places.length; i++) {
                last = Store.text(p, places[i]).isEmpty() ? last : i;
            }
            for (int i = 0; i <= last; i++) {
                urls.add(Store.text(p, places[i]));
            }
            out.add("proUrlList", urls);
            return out;
        });
        backend.route("/product/findSearchEnterpriseProductList", call -> {
            String key = call.str("searchProduct");
            String field = "1".equals(call.str("searchProductFlag")) ? "productNumber" : "productName";
            String open = call.str("openSearchFlag");
            List<JsonObject> rows = own(call, p -> Staff.like(p, field, key) && ofType(p, call.str("productType"))
                    && (open.isEmpty() || open.equals(Store.text(p, "openSearchFlag"))));
            return call.page(Staff.sort(rows, call.str("sortField"), call.str("sortOrder")));
        });
        backend.route("/product/findSearchProductList", call -> call.page(listed(open(p ->
                Staff.like(p, "productName", call.str("productName")) && ofType(p, call.str("productType"))))));
        backend.route("/product/openEnterpriseProductList", call -> call.page(listed(open(p ->
                call.str("enterpriseId").equals(Store.text(p, "enterpriseId")) && ofType(p, call.str("productType"))
                        && Staff.like(p, "productName", call.str("productName")) && Staff.like(p, "productNumber", call.str("productNumber"))))));
        backend.route("/product/popularProductsList", call -> {
            String state = call.str("state");
            List<JsonObject> rows = open(p -> ofType(p, call.str("productType")));
            String recent = LocalDate.now().minusDays("2".equals(state) ? 7 : 30).toString();
            if ("2".equals(state)) {
                // 热门: the most views in the last week
                rows.sort(Comparator.comparingInt((JsonObject p) -> -store.all("productVisit", v -> Store.text(v, "productId")
                        .equals(Store.text(p, "productId")) && Store.text(v, "createDate").compareTo(recent) >= 0).size()));
            } else if ("3".equals(state)) {
                // 新品推荐: products of the last month, the most viewed first
                rows.removeIf(p -> Store.text(p, "createDate").compareTo(recent) < 0);
                rows.sort(Comparator.comparingDouble((JsonObject p) -> -Staff.num(p, "hitsCount")));
            } else if ("4".equals(state)) {
                Staff.newest(rows, "productId");
            } else {
                rows.sort(Comparator.comparingDouble((JsonObject p) -> -Staff.num(p, "hitsCount")));
            }
            return call.page(listed(rows));
        });
        backend.route("/product/productImageSearchDetails", call -> {
            JsonObject user = call.user();
            JsonObject p = product(call.str("productId"));
            if (!"N".equals(call.str("recordState"))) {
                p.addProperty("hitsCount", (long) Staff.num(p, "hitsCount") + 1);
                JsonObject visit = new JsonObject();
                visit.addProperty("visitId", store.newId());
                visit.addProperty("userId", Store.text(user, "userId"));
                visit.addProperty("productId", Store.text(p, "productId"));
                visit.addProperty("createDate", Rows.now());
                store.table("productVisit").add(visit);
            }
            JsonObject out = details(p);
            out.addProperty("pfState", favourite(Store.text(user, "userId"), Store.text(p, "productId")) == null ? "N" : "Y");
            out.add("enterpriseInfo", Rows.pick(store.byId("enterprise", "enterpriseId", Store.text(p, "enterpriseId")),
                    "enterpriseId", "enterpriseName", "eimage1", "city", "address", "contact", "enterpriseTelephone"));
            return out;
        });
        backend.route("/product/productFootmarksList", call -> {
            String uid = Store.text(call.user(), "userId");
            List<JsonObject> rows = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (JsonObject v : Staff.newest(store.all("productVisit", v -> uid.equals(Store.text(v, "userId"))), "visitId")) {
                JsonObject p = store.find("product", x -> Store.text(x, "productId").equals(Store.text(v, "productId")));
                if (p != null && !seen.contains(Store.text(p, "productId"))) {
                    seen.add(Store.text(p, "productId"));
                    rows.add(p);
                }
            }
            return call.page(listed(rows));
        });
        backend.route("/product/removeAllFootmarks", call -> {
            String uid = Store.text(call.user(), "userId");
            store.table("productVisit").removeIf(v -> uid.equals(Store.text(v, "userId")));
            return "清除成功";
        });
        backend.route("/product/productUserFootmarksList", call -> {
            List<JsonObject> out = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (JsonObject v : Staff.newest(store.all("productVisit", v -> call.str("productId").equals(Store.text(v, "productId"))), "visitId")) {
                if (!seen.contains(Store.text(v, "userId"))) {
                    seen.add(Store.text(v, "userId"));
                    JsonObject row = new JsonObject();
                    row.addProperty("userName", Store.text(Rows.user(store, Store.text(v, "userId")), "userName"));
                    out.add(row);
                }
            }
            return call.page(out);
        });
        backend.route("/product-favorites/addCancelProductFavorites", call -> {
            String uid = Store.text(call.user(), "userId");
            JsonObject p = product(call.str("productId"));
            JsonObject fav = favourite(uid, Store.text(p, "productId"));
            boolean add = "Y".equals(call.str("pfState"));
            if (add && fav == null) {
                fav = new JsonObject();
                fav.addProperty("pfId", store.newId());
                fav.addProperty("userId", uid);
                fav.addProperty("productId", Store.text(p, "productId"));
                store.table("productFavorite").add(fav);
            } else if (!add && fav != null) {
                store.table("productFavorite").remove(fav);
            }
            p.addProperty("collects", store.all("productFavorite", f -> Store.text(f, "productId").equals(Store.text(p, "productId"))).size());
            return add ? "收藏成功" : "已取消收藏";
        });
        backend.route("/product-favorites/findProductFavoritesList", call -> {
            String uid = Store.text(call.user(), "userId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : Staff.newest(store.all("productFavorite", f -> uid.equals(Store.text(f, "userId"))), "pfId")) {
                JsonObject p = store.find("product", x -> Store.text(x, "productId").equals(Store.text(f, "productId")));
                if (p != null) {
                    rows.add(p);
                }
            }
            return call.page(listed(rows));
        });
        backend.route("/product-forwards-details/productForwardRecords", call -> {
            call.user();
            JsonObject p = product(call.str("productId"));
            p.addProperty("forwards", (long) Staff.num(p, "forwards") + 1);
            return "分享成功";
        });

        backend.route("/product/findColorSearchProductList", call -> colourSearch(call, open(p ->
                ("0".equals(call.str("enterpriseId")) || call.str("enterpriseId").isEmpty() || call.str("enterpriseId").equals(Store.text(p, "enterpriseId")))
                        && ofType(p, call.str("productType")))));
        backend.route("/product/findColorSearchEnterpriseProductList", call -> colourSearch(call, own(call, p -> ofType(p, call.str("productType")))));

        backend.route("/eduoss/fileoss/aLiYunImageIdentification", call -> {
            BufferedImage image = picture(call.file);
            if (image == null) {
                throw new Backend.Refusal("500", "无法识别该图片");
            }
            return "0," + image.getWidth() + ",0," + image.getHeight();
        });
        backend.route("/product/aLiProductImageSearch", call -> imageSearch(call, open(p ->
                (call.str("enterpriseId").isEmpty() || "0".equals(call.str("enterpriseId")) || call.str("enterpriseId").equals(Store.text(p, "enterpriseId")))
                        && ofType(p, call.str("productType")))));
        backend.route("/product/aLiEnterpriseProductImageSearch", call -> imageSearch(call, own(call, p -> ofType(p, call.str("productType")))));
        backend.route("/product/aLiProductImageSearchList", call -> byIds(call));
        backend.route("/product/aLiEnterpriseProductImageSearchList", call -> byIds(call));
    }

    /** The product's fields as add / update send them (an optional field left out means none). */
    private void save(JsonObject p, Call call) {
        JsonObject user = call.user();
        for (String field : FIELDS) {
            p.addProperty(field, call.str(field));
        }
        p.add("productAttribute", call.json.has("productAttribute") && call.json.get("productAttribute").isJsonObject()
                ? call.json.getAsJsonObject("productAttribute") : new JsonObject());
        p.addProperty("lastModifyUserId", Store.text(user, "userId"));
        p.addProperty("lastModifyUsername", Store.text(user, "userName"));
        Rows.modified(p);
    }

    /** A product that still exists (its enterprise not disbanded), or 273 with the message also as data, as the favourite and forward toggles read it. */
    JsonObject product(String productId) {
        JsonObject p = store.find("product", x -> productId.equals(Store.text(x, "productId")));
        if (p == null || store.find("enterprise", e -> Store.text(e, "enterpriseId").equals(Store.text(p, "enterpriseId"))
                && "Y".equals(Store.text(e, "disbanded"))) != null) {
            throw new Backend.Refusal("273", "该商品已删除", "该商品已删除");
        }
        return p;
    }

    private JsonObject favourite(String userId, String productId) {
        return store.find("productFavorite", f -> userId.equals(Store.text(f, "userId")) && productId.equals(Store.text(f, "productId")));
    }

    /** "" or "0" = every category; "9" is how the app keeps 999 (other). */
    private static boolean ofType(JsonObject p, String type) {
        return type.isEmpty() || "0".equals(type) || Store.text(p, "productType").equals("9".equals(type) ? "999" : type);
    }

    /** The public products of live enterprises that pass the test. */
    private List<JsonObject> open(Predicate<JsonObject> test) {
        return store.all("product", p -> "Y".equals(Store.text(p, "openSearchFlag")) && test.test(p)
                && store.find("enterprise", e -> Store.text(e, "enterpriseId").equals(Store.text(p, "enterpriseId")) && !"Y".equals(Store.text(e, "disbanded"))) != null);
    }

    /** The caller's enterprise's products that pass the test, newest first. */
    private List<JsonObject> own(Call call, Predicate<JsonObject> test) {
        String eid = Staff.enterpriseId(call);
        return listed(Staff.newest(store.all("product", p -> eid.equals(Store.text(p, "enterpriseId")) && test.test(p)), "productId"));
    }

    static List<JsonObject> listed(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : rows) {
            out.add(Rows.pick(p, LISTED));
        }
        return out;
    }

    private JsonObject details(JsonObject p) {
        JsonObject out = Rows.pick(p, FIELDS);
        for (String field : new String[]{"productId", "inventoryQuantity", "hitsCount", "collects", "forwards", "lastModifyDate", "lastModifyUsername"}) {
            out.addProperty(field, Store.text(p, field));
        }
        JsonArray urls = new JsonArray();
        for (String field : new String[]{"img1Url", "img2Url", "img3Url", "img4Url", "ruleImgUrl"}) {
            if (!Store.text(p, field).isEmpty()) {
                urls.add(Store.text(p, field));
            }
        }
        out.add("proUrlList", urls);
        out.add("productAttribute", p.get("productAttribute").deepCopy());
        JsonObject type = store.find("productType", t -> Store.text(t, "productTypeId").equals(Store.text(p, "productType")));
        out.add("productTypes", type == null ? new JsonObject() : type);
        return out;
    }

    /** The products with a saved colour (Lab and RGB), nearest (ΔE CIE76) to the asked colour first: a library colour (csState 2) or a Lab. */
    private Object colourSearch(Call call, List<JsonObject> candidates) {
        double[] lab = "2".equals(call.str("csState"))
                ? Colours.libraryLab(store.byId("colorDetails", "colorId", call.str("colorId"))) : Colours.askedLab(call);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : candidates) {
            JsonObject p = product(Store.text(row, "productId"));
            double[] saved = Colours.productLab(p);
            if (saved != null && !Store.text(p, "rgbValue").isEmpty()) {
                JsonObject out = Rows.pick(p, LISTED);
                out.addProperty("diffV", String.format("%.2f", Colours.deltaE(lab, saved)));
                out.addProperty("rgbValue", Colours.encrypt(Store.text(p, "rgbValue")));
                rows.add(out);
            }
        }
        rows.sort(Comparator.comparingDouble(r -> Staff.num(r, "diffV")));
        return call.page(rows);
    }

    /** Each product's best-matching picture, by the 4x4 grid of average colours; the closest first. */
    private Object imageSearch(Call call, List<JsonObject> candidates) {
        BufferedImage image = picture(call.file);
        if (image == null) {
            throw new Backend.Refusal("500", "无法识别该图片");
        }
        double[] asked = look(image);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : candidates) {
            JsonObject hit = null;
            for (String field : IMAGES) {
                double[] stored = storedLook(Store.text(p, field));
                if (stored == null) {
                    continue;
                }
                double sum = 0;
                for (int i = 0; i < asked.length; i++) {
                    sum += Math.pow(asked[i] - stored[i], 2);
                }
                double score = Math.max(0, 1 - Math.sqrt(sum / asked.length) / 255);
                if (hit == null || score > Staff.num(hit, "score")) {
                    hit = new JsonObject();
                    hit.addProperty("productId", Store.text(p, "productId"));
                    hit.addProperty("score", String.format("%.4f", score));
                    hit.addProperty("matchedImages", field);
                }
            }
            if (hit != null) {
                hits.add(hit);
            }
        }
        hits.sort(Comparator.comparingDouble(h -> -Staff.num(h, "score")));
        return hits.subList(0, Math.min(hits.size(), call.num("num", 100)));
    }

    private Object byIds(Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (String id : call.list("productIdList")) {
            JsonObject p = store.find("product", x -> id.equals(Store.text(x, "productId")));
            if (p != null) {
                rows.add(p);
            }
        }
        JsonObject page = new JsonObject();
        JsonArray records = new JsonArray();
        listed(rows).forEach(records::add);
        page.add("records", records);
        page.addProperty("total", rows.size());
        return page;
    }

    private double[] storedLook(String url) {
        int at = url.indexOf("/files/");
        if (at < 0) {
            return null;
        }
        return looks.computeIfAbsent(url, u -> {
            BufferedImage image = picture(backend.files.get(u.substring(at + 7)));
            return image == null ? null : look(image);
        });
    }

    private static BufferedImage picture(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /** The average red, green and blue of each cell of a 4x4 grid over the picture. */
    private static double[] look(BufferedImage image) {
        double[] out = new double[48];
        int w = image.getWidth();
        int h = image.getHeight();
        int step = Math.max(1, Math.min(w, h) / 64);
        int[] counts = new int[16];
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int cell = Math.min(3, y * 4 / h) * 4 + Math.min(3, x * 4 / w);
                int rgb = image.getRGB(x, y);
                out[cell * 3] += rgb >> 16 & 255;
                out[cell * 3 + 1] += rgb >> 8 & 255;
                out[cell * 3 + 2] += rgb & 255;
                counts[cell]++;
            }
        }
        for (int i = 0; i < 48; i++) {
            out[i] /= Math.max(1, counts[i / 3]);
        }
        return out;
    }
}
