package hdu.com.rmsearch.city;

/**
 * A district of a city in pca-code.json / ap-pca.json (Gson).
 */
public class Children2 {
    private String name;

    public String getName() {
        return this.name;
    }
}
