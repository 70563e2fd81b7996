/*
 * Pager adapter for the banner carousel that keeps one inflated page per banner in pageView and
 * hands those same views to the ViewPager. setBannerList resizes the pool, binds each page's image
 * and stores its Banner as the page's tag. A click opens either a musician's home page or a web
 * view, depending on the banner type. The constructor starts with one empty page so the pager has
 * something to show before data arrives.
 */
package com.dorbedor.music.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.activity.WebViewActivity;
import com.dorbedor.music.entity.Banner;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter{
	private ArrayList<View> pageView;
	private LayoutInflater minflater;
	private Activity mActivity;
	BannerPagerAdapter(LayoutInflater inflater,Activity activity){
		pageView = new ArrayList<View>(4);
		this.minflater=inflater;
		this.mActivity=activity;
		RelativeLayout view = (RelativeLayout) minflater.inflate(R.layout.fragment_banner, null);
		pageView.add(view);
	}
	
	public void setBannerList(ArrayList<Banner> bannerList){
		// A null list leaves the current pages untouched.
		if (bannerList==null) return;
		// Grows or shrinks the page pool to match the banner count. Shrinking drops pages from the
		// end, so 4 pages and 2 banners removes pages 2 and 3.
		while (bannerList.size()>pageView.size()){
			RelativeLayout view = (RelativeLayout) minflater.inflate(R.layout.fragment_banner, null);
			pageView.add(view);
		}
		while (bannerList.size()<pageView.size())
			pageView.remove(pageView.size() - 1);
		
		// Each page gets a new click listener. The listener reads the Banner from the view's tag
		// at click time, so it always acts on the banner bound last.
		for (int i=0;i<bannerList.size();i++){
			Banner _banner = bannerList.get(i);
			NetworkImageView networkImage =(NetworkImageView) pageView.get(i).findViewById(R.id.banner_imgview);
			networkImage.setImageUrl(_banner.mPicUrl, VolleyQueue.getImageLoader());
			pageView.get(i).setTag(_banner);
			pageView.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Banner banner = (Banner) v.getTag();
					// Types are compared case-insensitively; a banner with a null or other type
					// does nothing when clicked.
					if (banner.mBannerType!=null){
						if (banner.mBannerType.equalsIgnoreCase(Banner.BANNER_TYPE_USER)){
							Intent intent = new Intent();
							intent.putExtra("musician_id", banner.mUserId);
							intent.setClass(mActivity, MusicianHomeActivity.class);
							mActivity.startActivity(intent);
						}else if(banner.mBannerType.equalsIgnoreCase(Banner.BANNER_TYPE_NORMAL)){
							Intent intent = new Intent();
							intent.putExtra("webview_url", banner.mUrl);
							intent.setClass(mActivity, WebViewActivity.class);
							mActivity.startActivity(intent);
						}
					}
				}
			});
		}
		// Tells the pager the page count may have changed after the pool was resized.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pageView.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page views themselves serve as the pager's keys.
		return view==object;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(pageView.get(position));
		return pageView.get(position);
	}

}
