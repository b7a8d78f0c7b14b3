package hdu.com.rmsearch.city;

import java.util.List;

/**
 * A city of a province in pca-code.json / ap-pca.json (Gson): its name and its districts.
 */
public class Children {
    private String name;
    private List<Children2> children;

    public String getName() {
        return this.name;
    }

    public List<Children2> getChildren() {
        return this.children;
    }
}
