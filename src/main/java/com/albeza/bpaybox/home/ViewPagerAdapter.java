/*
 * Pages the full list of home functions nine at a time. Each page is a caller-supplied ViewGroup,
 * and its GridView gets a new MyGridviewAdapter over that page's slice of the list. The page count
 * comes from pageViews, so the caller must supply exactly size/9 pages, rounded up, for the slices
 * to line up. getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes ViewPager drop
 * and re-instantiate every page.
 */
package com.albeza.bpaybox.home;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.albeza.bpaybox.home.zft.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private LayoutInflater mInflater;
    private Context ctxt;

    public List<HomeInfo> mList;

    public List<ViewGroup> pageViews;

    public ViewPagerAdapter(Context ctxt, List<HomeInfo> listOfAll, List<ViewGroup> pageViews) {
        this.ctxt = ctxt;
        mList = listOfAll;
        this.pageViews = pageViews;
        mInflater = LayoutInflater.from(ctxt);
    }

    /**
     * Only detaches the view. instantiateItem adds the same ViewGroup again later, so page views
     * are reused rather than rebuilt.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ViewGroup pageView = pageViews.get(position);
        // 每页显示9个功能项
        List<HomeInfo> mListCopyData = new ArrayList<HomeInfo>();
        // Example: 20 items and 3 pages give page 0 the range 0–9, page 1 the range 9–18, and last
        // page 2 the range 18–20, since 20 % 9 = 2. With 18 items, every page takes a full 9.
        // subList returns a view backed by mList.
        if(mList.size()%9 == 0) {
            mListCopyData =mList.subList(position * 9, position * 9 + 9);
        } else {
            if(position == pageViews.size()-1) {
                mListCopyData =mList.subList(position * 9, position * 9+mList.size()%9);
            }else {
                mListCopyData =mList.subList(position * 9, position * 9 + 9);
            }
        }
        GridView myGrid = (GridView)pageView.findViewById(R.id.gvew);
        myGrid.setAdapter(new MyGridviewAdapter(ctxt, mListCopyData));
        ((ViewPager) container).addView(pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
