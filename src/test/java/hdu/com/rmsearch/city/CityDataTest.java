/*
 * Reads the JSON assets used by the pickers through GetJsonDataUtil and checks their shape. load
 * turns each array entry into a Gson bean, and each test walks the resulting lists. The checks
 * cover the province-city-district tree, the search regions with whole-country and whole-area
 * entries, the salary and craft lists with two or three levels, and the empty text returned for a
 * missing asset.
 */
package hdu.com.rmsearch.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The bundled picker data read by GetJsonDataUtil and parsed as the screens do (one Gson bean per array entry). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityDataTest {

    /**
     * Generic over the bean class, so the same parse serves JsonRootBean and JsonBean. An empty
     * text, as for a missing file, makes the JSONArray constructor throw rather than give an empty
     * list.
     */
    private <T> List<T> load(String file, Class<T> type) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONArray data = new JSONArray(new GetJsonDataUtil().getJson(context, file));
        List<T> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            // Each entry is turned back into its own JSON string and parsed alone, one bean per
            // array element, in asset order.
            list.add(new Gson().fromJson(data.optJSONObject(i).toString(), type));
        }
        return list;
    }

    @Test
    public void regionTreeHasProvincesCitiesAndDistricts() throws Exception {
        List<JsonRootBean> provinces = load("pca-code.json", JsonRootBean.class);
        assertFalse(provinces.isEmpty());
        for (JsonRootBean p : provinces) {
            assertFalse(p.getPickerViewText().isEmpty());
            for (Children c : p.getChildren()) {
                assertFalse(c.getName().isEmpty());
                // Each city under each province must carry at least one district.
                assertFalse(c.getChildren().isEmpty());
            }
        }
        // findFirst().get() fails the test with NoSuchElementException if the province is absent.
        JsonRootBean zj = provinces.stream().filter(p -> p.getPickerViewText().equals("浙江省")).findFirst().get();
        assertEquals("杭州市", zj.getChildren().get(0).getName());
        // The indices are fixed: Hangzhou is city 0 and 西湖区 is its district 2, so reordering the
        // asset breaks this check.
        assertEquals("西湖区", zj.getChildren().get(0).getChildren().get(2).getName());
    }

    @Test
    public void searchRegionsStartWithWholeCountryAndWholeAreaEntries() throws Exception {
        List<JsonRootBean> provinces = load("ap-pca.json", JsonRootBean.class);
        // SearchActivity: "全国" (empty city and district) searches everywhere; an entry from '全' on is cut off.
        assertEquals("全国", provinces.get(0).getPickerViewText());
        assertEquals("", provinces.get(0).getChildren().get(0).getName());
        assertEquals("", provinces.get(0).getChildren().get(0).getChildren().get(0).getName());
        // Entry 0 is the whole-country row, so the loop starts at 1. For each other province,
        // either its first city or that city's first district must begin with '全'.
        for (JsonRootBean p : provinces.subList(1, provinces.size())) {
            Children first = p.getChildren().get(0);
            assertTrue(first.getName().startsWith("全") || first.getChildren().get(0).getName().startsWith("全"));
        }
    }

    @Test
    public void salaryLevelsAndTwoLevelLists() throws Exception {
        List<JsonBean> salary = load("salary.json", JsonBean.class);
        assertEquals("面议", salary.get(0).getPickerViewText());
        for (JsonBean s : salary) {
            assertFalse(s.getPriceList().isEmpty());
        }
        // Salary entry 2 has the label "3" and first price "5", which join into "3 - 5".
        assertEquals("3 - 5", salary.get(2).getPickerViewText() + " - " + salary.get(2).getPriceList().get(0).getName());

        List<JsonBean> provinces = load("province.json", JsonBean.class);
        // Entry 10 of province.json is the province whose first city starts with the district 上城区.
        assertEquals("上城区", provinces.get(10).getCityList().get(0).getArea().get(0));

        // A craft without a third level has no area; the screens then add "" themselves.
        List<JsonBean> crafts = load("workmanship.json", JsonBean.class);
        assertEquals("荔枝纹", crafts.get(0).getCityList().get(0).getArea().get(0));
        // The second craft has an empty area list while the third has none at all (null), so both
        // cases reach code that reads area.
        assertTrue(crafts.get(0).getCityList().get(1).getArea().isEmpty());
        assertNull(crafts.get(0).getCityList().get(2).getArea());
    }

    @Test
    public void missingAssetGivesEmptyText() {
        // getJson gives an empty string rather than throwing when the asset is absent.
        assertEquals("", new GetJsonDataUtil().getJson(RuntimeEnvironment.getApplication(), "no-such.json"));
    }
}
