/*
 * ViewPager that, once setNestedpParent supplies an enclosing ViewGroup, asks that parent not to
 * intercept touches on every dispatch, intercept check and touch event, so the parent cannot take
 * drags away from the pager.
 */
package com.zendeno.yougais;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class AppViewPager extends ViewPager {
	public ViewGroup nestedParent;

	public AppViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Reporting true for any descendant with this id makes the pager treat it as scrollable
        // and leave horizontal drags to it instead of paging.
        if(v!=this&&v.getId()==R.id.ui_home_ScrollImg_vp){
        	return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (nestedParent != null)
			nestedParent.requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		if (nestedParent != null)
			nestedParent.requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (nestedParent != null)
			nestedParent.requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(ev);
	}
	public void setNestedpParent(ViewGroup parent) {
		nestedParent = parent;
	}
}
