package hdu.com.rmsearch.city;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * First level of a two- or three-level picker list (Gson): a province of province.json or a craft
 * of workmanship.json with cityList, or a salary level of salary.json with priceList.
 */
public class JsonBean implements IPickerViewData {
    private String name;
    private List<CityBean> cityList;
    private List<PriceBean> priceList;

    public List<CityBean> getCityList() {
        return this.cityList;
    }

    public List<PriceBean> getPriceList() {
        return this.priceList;
    }

    @Override
    public String getPickerViewText() {
        return this.name;
    }

    /**
     * Second level with its third-level names (area may be missing).
     */
    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return this.name;
        }

        public List<String> getArea() {
            return this.area;
        }
    }

    /**
     * Second level of salary.json: the upper end of the range.
     */
    public static class PriceBean {
        private String name;

        public String getName() {
            return this.name;
        }
    }
}
