/*
 * Builds a page's view once from a given layout resource, wraps it in a SwipeBackLayout and hands
 * the wrapper back as the fragment's view. Subclasses call onCustomCreateView from onCreateView
 * and put their own setup in onInitView, which runs only on the first inflation. The root and
 * wrapper outlive onDestroyView, which detaches the root so the next view creation can re-add it.
 */
package com.dorbedor.music.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.entity.Music;

/*
 * Base page fragment whose content is wrapped in a SwipeBackLayout
 */
public class BaseFragmentPage extends Fragment {
	
	protected Activity mActivity;
	protected ViewGroup mRootView;
	protected TextView mTvTitle;
	protected Button mBtnBack;
	protected SwipeBackLayout mSwipeBackLayout;
	
	/**
	 * Returns the wrapper, not the inflated root. The layout must contain titlebar_title and
	 * titlebar_back, or mBtnBack is null and setOnClickListener throws.
	 */
	public View onCustomCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, int resID) {
		
		if (mRootView == null){
			mRootView = (ViewGroup) inflater.inflate(resID, container, false);
			mTvTitle = (TextView) mRootView.findViewById(R.id.titlebar_title);
			mBtnBack = (Button) mRootView.findViewById(R.id.titlebar_back);
			mBtnBack.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The back button leaves through the wrapper's scrollToFinishActivity instead
					// of popping the fragment itself.
					mSwipeBackLayout.scrollToFinishActivity();
				}
				
			});
			
			// Inflated with no parent so it can be returned as the fragment's view; the root is
			// added as a child and also set as the wrapper's content view.
			mSwipeBackLayout = (SwipeBackLayout) inflater.inflate(R.layout.swipeback_fragment_layout, null);
			mSwipeBackLayout.addView(mRootView);
			mSwipeBackLayout.setContentView(mRootView);
			mSwipeBackLayout.setEnableGesture(true);
			
			// Called after all four view fields are set, so subclasses can use them here.
			onInitView(inflater, container);
		} else if (mRootView.getParent() == null) {
			// onDestroyView took the root out of the wrapper; the new view shows it again.
			mSwipeBackLayout.addView(mRootView);
		}
		return mSwipeBackLayout;
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	/*
	 * 需要t的在此处加入初始化控件代码
	 */
	public void onInitView(LayoutInflater inflater, ViewGroup container){
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mRootView != null) {
			// Clearing the wrapper's children detaches the kept root; otherwise re-adding it on
			// the next onCreateView would fail because it still has a parent.
			ViewGroup parentViewGroup = (ViewGroup) mRootView.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}

	/**
	 * Empty hook for subclasses to react to a deleted Music.
	 */
	public void callbackDelete(Music music){}
	
	protected void setTitle(String title){
		// Valid only after onCustomCreateView has set mTvTitle.
		mTvTitle.setText(title);
	}
	
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Entering pages get one slide and leaving pages the other; transit and nextAnim are
        // ignored.
        int id = enter ? R.anim.fragment_slide_to_left : R.anim.fragment_slide_to_right;
        return AnimationUtils.loadAnimation(mActivity, id);
    }
	
}
