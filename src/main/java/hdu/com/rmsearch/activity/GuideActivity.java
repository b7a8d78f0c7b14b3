/*
 * Shows the three texts of pages in a ViewPager, with each page a plain TextView built in code,
 * plus one button that leaves the guide. The page listener changes the button's label on the last
 * page. A click goes to AccountActivity when no "identity" is stored and to MainActivity
 * otherwise, then finishes so that back does not return to the guide.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.SetTitleBarUtils;

/**
 * Guide shown on the first start: a few pages to swipe through, then on to the account screen
 * (or the home screen when an identity is already stored), as WelcomeActivity routes.
 */
public class GuideActivity extends BaseActivity {
    /**
     * The length of this array sets the page count and decides which index counts as the last
     * page.
     */
    private final String[] pages = {
            "文字、图片、颜色搜索材料\n快速找到合适的供应商",
            "企业入驻管理商品库、库存\n客户、订单与账目",
            "求购、论坛、行业资讯与招聘\n采购与供应在这里相遇"};
    private Button start;

    @Override
    protected int getLayoutId() {
        return R.layout.screens_guide;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        ViewPager pager = findViewById(R.id.guide_pager);
        start = findViewById(R.id.guide_start);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as its key, so comparing by
                // identity is enough here.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(20);
                page.setText(pages[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // A page swiped far enough away is removed from the container, and instantiateItem
                // builds it again when the user comes back to it.
                container.removeView((View) object);
            }
        });
        // The last page turns the button from skip into start.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages only index 2 shows the start label, and swiping back to 0 or 1
                // brings back the skip label.
                start.setText(position == pages.length - 1 ? "立即体验" : "跳过");
            }
        });
        start.setOnClickListener(v -> {
            // Read at click time, so an identity stored while the guide was open is seen. The
            // empty default means no identity is stored.
            String identity = (String) MySharedPreferences.SpUtil.getInstance(this).getData("identity", "");
            if (identity.equals("")) {
                startActivity(new Intent(this, AccountActivity.class));
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        });
    }
}
