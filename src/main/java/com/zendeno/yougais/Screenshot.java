/*
 * Shows a set of bitmaps in a ViewPager with a row of page-indicator dots, and closes when any
 * page is tapped. onCreate builds one page view per bitmap through populatePages, then opens the
 * pager at the static id. Landscape bitmaps are redrawn a quarter turn into portrait pages.
 * onPageSelected rebuilds the pages if the bitmap count no longer matches the dot count, then
 * moves the highlight to the current page.
 */
package com.zendeno.yougais;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.download.AppState;

import app.helpers.AppUtil;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over bitmaps. A caller must fill that list, and set id to the start page,
 * before launching. onDestroy clears the list to drop the bitmap references.
 */
public class Screenshot extends Activity {
    
    public ViewPager pager;
    public ArrayList<View> pageViews = new ArrayList<View>();
	public static List<Bitmap> bitmaps;
    public static int id;
    
    public PagerAdapter pagerAdapter;
    public LinearLayout indicator;
    
    public final void populatePages() {
        pageViews.clear();
        for (final Bitmap bitmap : bitmaps) {
            
            LinearLayout l = new LinearLayout(this);
            l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            BitmapDrawable drawable;
            // Rotates a landscape bitmap 90 degrees about its centre, then shifts it so it fills a
            // new bitmap with width and height swapped. Example for 800x480: the centred rotation
            // leaves a translation of (640,-160). translateX becomes 480-640=-160 and translateY
            // 0-(-160)=160, so the net translation is (480,0). That maps (0,0) to (480,0) and
            // (800,480) to (0,800), exactly filling the 480x800 output.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                Matrix matrix = new Matrix();
                matrix.setRotate(90, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
                float translateX = bitmap.getHeight();
                float translateY = 0f;
                float[] mValues = new float[9];
                matrix.getValues(mValues);
                translateX = translateX - mValues[Matrix.MTRANS_X];
                translateY = translateY - mValues[Matrix.MTRANS_Y];
                matrix.postTranslate(translateX, translateY);
                Bitmap draw_bitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                Canvas canvas = new Canvas(draw_bitmap);
                canvas.drawBitmap(bitmap, matrix, paint);
                drawable = new BitmapDrawable(draw_bitmap);
            }
            else {
                drawable = new BitmapDrawable(bitmap);
            }
            l.setBackgroundDrawable(drawable);
            l.setOnClickListener(finishClickListener);
            pageViews.add(l);
            // notify the pager adapter that its data changed
            // Runs once per added page, so observers hear of each page as soon as it is in
            // pageViews.
            pagerAdapter.notifyDataSetChanged();
        } 
        int pageCount = pageViews.size();
        // With the offscreen limit equal to the page count, every page view stays attached to the
        // pager instead of being detached and re-added while swiping.
        pager.setOffscreenPageLimit(pageCount);        
        indicator.removeAllViews();
        // One dot per page. The dot at the static id starts highlighted, matching the page that
        // onCreate opens with setCurrentItem.
        for (int i=0; i<pageCount; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.rightMargin = 6;
            imageView.setLayoutParams(param);
            imageView.setImageResource( id==i ? R.drawable.img_screenshot_bs : R.drawable.img_screenshot_hs);
            indicator.addView(imageView);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no download manager the app is restarted and this screen closes before any layout
        // is set.
        if (AppState.downloadManager == null) {
        	AppUtil.restartApp(this);
        	finish();
        	return;
        }
        // With no bitmaps there is nothing to page, so the screen closes at once. Since onDestroy
        // nulls the list, it must be set again before every launch.
        if (bitmaps == null) {
        	finish();
        	return;
        }
        setContentView(R.layout.ui_screenshot);
        
        pager = (ViewPager) findViewById(R.id.ui_screenshot_vp);
        indicator = (LinearLayout) findViewById(R.id.ui_screenshot_mark);
        
        pagerAdapter = new PagerAdapter() {
            
            // Pages are the views held in pageViews, so these overrides detach and re-add the same
            // view. instantiateItem returns the view itself as the key, and isViewFromObject relies
            // on that with an identity check.
            public void destroyItem(ViewGroup container, int position, Object object) {
            	container.removeView(pageViews.get(position));
            }
            
            @Override
            public int getCount() {
                return pageViews.size();
            }
            

            public Object instantiateItem(ViewGroup container, int position) {
                View v = pageViews.get(position);
            	container.addView(v);
                return v;
            }
            
            public boolean isViewFromObject(View view, Object object) {
            	return view == object;
            }
        };
        
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int pageIndex) {
                // The dot count stands for the number of pages built. If bitmaps has changed size
                // since then, pages and dots are rebuilt before the highlight moves to the pager's
                // current item.
                int index = indicator.getChildCount();
                if (!(bitmaps.size() == index)) {
                    populatePages();
                    index = indicator.getChildCount();
                }
                int currentIndex = pager.getCurrentItem();
                for (int i=0; i<index; i++) {
                    ((ImageView) indicator.getChildAt(i)).setImageResource(i==currentIndex ? R.drawable.img_screenshot_bs : R.drawable.img_screenshot_hs);
                }
            }
            
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

			@Override
			public void onPageScrollStateChanged(int state) {
			}
        });
        populatePages();
        pager.setCurrentItem(id);
    }
    
    public View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        bitmaps = null;
    }
    
}
