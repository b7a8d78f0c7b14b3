package hdu.com.rmsearch.city;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * A province of pca-code.json / ap-pca.json (Gson): its name and its cities.
 */
public class JsonRootBean implements IPickerViewData {
    private String name;
    private List<Children> children;

    public List<Children> getChildren() {
        return this.children;
    }

    @Override
    public String getPickerViewText() {
        return this.name;
    }
}
