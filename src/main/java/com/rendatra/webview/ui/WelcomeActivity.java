/*
 * Intro slides shown between InitActivity and MainActivity. Slides come from the cached
 * configuration's "splash" value, one title|subtitle line each, regardless of isReview, with a
 * single app-name slide when none parse. Each slide also carries a medium rectangle ad. The button
 * advances the pager and, past the last slide, opens MainActivity, shows an interstitial and
 * finishes; its label follows the selected page.
 */
package com.rendatra.webview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.rendatra.webview.R;
import com.rendatra.webview.helper.GA;
import com.rendatra.webview.model.MenuObject;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    GA ga;

    private ViewPager viewPager;
    private Button btnNext;

    List<MenuObject> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ga = new GA(this);
        ga.startapp_init(this,savedInstanceState);
        setContentView(R.layout.activity_welcome);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        btnNext = (Button) findViewById(R.id.btn_next);

        list = ga.gd.getListMenuObject("splash");

        // The fallback guarantees at least one slide, so with no splash data a single press of the
        // button leads on to MainActivity.
        if (list.size() == 0) {
            list.clear();
            MenuObject m = new MenuObject();
            m.setTitle(getString(R.string.app_name));
            m.setSubtitle("1.0.0");
            list.add(m);
        }
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(list);
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(this);

        TabLayout tl = (TabLayout) findViewById(R.id.splash_indi);
        tl.setupWithViewPager(viewPager);

        btnNext.setOnClickListener(this);
    }

    // button click event
    @Override
    public void onClick(View v) {
        // checking for last page
        // if last page home screen will be launched
        int current = viewPager.getCurrentItem() + 1;
        // current is the next index: with three slides, pressing on index 2 gives 3, which is not
        // below 3, so MainActivity opens.
        if (current < list.size()) {
            // move to next screen
            viewPager.setCurrentItem(current);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            ga.interstitial_show();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // changing the next button text 'NEXT' / 'GOT IT'
        btnNext.setText(list.size() == position + 1 ? "GOT IT" : "NEXT");

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * View pager adapter
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;
        /**
         * The same list object as the activity's field, so getCount and the button's size check
         * agree.
         */
        List<MenuObject> list;

        MyViewPagerAdapter(List<MenuObject> list) {
            this.list = list;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.welcome_slide, container, false);

            ViewGroup banner = (ViewGroup)view.findViewById(R.id.banner);
            // Each page the pager builds gets its own ad view.
            ga.banner_add(banner,AdSize.MEDIUM_RECTANGLE);

            TextView title = (TextView) view.findViewById(R.id.slider_title);
            TextView subtitle = (TextView) view.findViewById(R.id.slider_subtitle);

            MenuObject o = list.get(position);
            title.setText(o.getTitle());
            subtitle.setText(o.getSubtitle());

            // The pager expects instantiateItem to attach the page itself. The view is returned as
            // its key, which isViewFromObject compares by identity and destroyItem removes.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }
}
