/*
 * A Robolectric test of the favourites screen reached from the Personal tab. Through the backend,
 * a purchaser first favourites two products and one enterprise of a supplier. The test then lists
 * the product favourites newest first, removes one and opens the other's details, and switches to
 * the enterprise list and empties it. Its assertions check both the screen and the backend's
 * favourite tables. shown is package-visible and is reused by FeedbackJobTest for its history
 * list.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

/** My favourite products and enterprises, from the Personal tab; removing them. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobTest {
    private final AppRun run = new AppRun();

    /**
     * Preferences are made fresh both before and after the test, so it starts and ends with the
     * same empty state.
     */
    @Before
    public void fresh() {
        AppRun.freshPrefs();
    }

    @After
    public void stop() {
        AppRun.freshPrefs();
        run.stop();
    }

    /**
     * The row returned for position 0 is discarded; the call is made only for its effect before
     * the list's texts are read.
     */
    static String shown(RecyclerView list) {
        AppRun.row(list, 0);
        return AppRun.texts(list);
    }

    @Test
    public void favouritesAreListedOpenedAndRemoved() {
        // A supplier's products and enterprise, which the purchaser favourited on their pages.
        String supplier = run.supplierWithEnterprise("13200000009", "星辰皮革");
        String calf = run.addPictureProduct(supplier, "小牛皮", "1", 0x8B4513);
        String lamb = run.addPictureProduct(supplier, "羊皮", "1", 0xD2B48C);
        String enterpriseId = run.backend.store.find("enterprise", e -> "星辰皮革".equals(e.get("enterpriseName").getAsString())).get("enterpriseId").getAsString();
        // A purchaser account, registered with type "P", that does the favouriting.
        JsonObject me = run.registeredUser("13200000001", "abcd1234", "P");
        String token = me.get("token").getAsString();
        // A pfState of "Y" on the add/cancel endpoint adds the favourite; calf is added before
        // lamb, so lamb is the newer one.
        for (String productId : new String[]{calf, lamb}) {
            JsonObject fav = new JsonObject();
            fav.addProperty("productId", productId);
            fav.addProperty("pfState", "Y");
            run.backendPost("/product-favorites/addCancelProductFavorites", token, fav);
        }
        JsonObject fav = new JsonObject();
        fav.addProperty("enterpriseId", enterpriseId);
        fav.addProperty("efState", "Y");
        run.backendPost("/enterprise-favorites/addCancelEnterpriseFavorites", token, fav);

        MainActivity main = AppRun.startLoggedIn(me);
        main.findViewById(R.id.rb_personal).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.llMyFavorites) != null);
        main.findViewById(R.id.llMyFavorites).performClick();
        MyFavoritesListActivity favourites = AppRun.follow(main);
        RecyclerView products = favourites.findViewById(R.id.recycler_view);
        AppRun.idleUntil(() -> products.getAdapter().getItemCount() > 2);
        String texts = shown(products);
        // Newest first: lamb was favourited last, so its name comes before calf's in the joined
        // text.
        assertTrue(texts, texts.indexOf("羊皮") < texts.indexOf("小牛皮"));
        assertTrue(texts, texts.contains("CNY 12.50"));

        // Remove the newest; the list is read again from the backend.
        AppRun.row(products, 0).findViewById(R.id.btnDelete).performClick();
        AppRun.idleUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.idleUntil(() -> shown(products).contains("小牛皮") && !shown(products).contains("羊皮"));
        // Only calf's favourite is left, so the row now at position 0 is calf's.
        assertEquals(1, run.backend.store.table("productFavorite").size());
        AppRun.row(products, 0).findViewById(R.id.ll).performClick();
        Intent details = shadowOf(favourites).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Clicking the row opens the goods details with the product's id as the "productId" extra.
        assertEquals(calf, details.getStringExtra("productId"));

        // The enterprise tab.
        favourites.findViewById(R.id.close).performClick();
        RecyclerView enterprises = favourites.findViewById(R.id.recycler_view2);
        // The enterprise list has its own RecyclerView, which is loaded after the tab switch.
        AppRun.idleUntil(() -> enterprises.getAdapter().getItemCount() > 1);
        assertTrue(shown(enterprises).contains("星辰皮革"));
        AppRun.row(enterprises, 0).findViewById(R.id.btnDelete).performClick();
        // Removing the only enterprise favourite shows the empty view, and the screen itself stays
        // open.
        AppRun.idleUntil(() -> favourites.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertTrue(run.backend.store.table("enterpriseFavorite").isEmpty());
        assertFalse(favourites.isFinishing());
    }
}
