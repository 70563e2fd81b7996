/*
 * Builds the discovery page from three parts: a wrap layout of genre buttons, a wrap layout of
 * fixed language buttons, and a search button, each opening SearchActivity with its own extras.
 * Genres come from the static GenreConstants.GENELIST. When that list is empty, building the view
 * starts an HTTP loader; onLoadFinished parses the returned JSON, replaces the list's contents and
 * rebuilds the buttons. onResume and onPause report page start and end to the Umeng analytics
 * agent.
 */
package com.dorbedor.music.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.SearchActivity;
import com.dorbedor.music.constants.GenreConstants;
import com.dorbedor.music.entity.Gene;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.util.PixUtil;
import com.dorbedor.music.view.LineWrapLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DiscoveryFragment extends MusicSubBaseFragment implements LoaderManager.LoaderCallbacks<String> {

	private LayoutInflater mInflater;
	private View mRootView;

	private LineWrapLayout mLwStyleList;

	private LineWrapLayout mLwLanguageList;

	private Button mBtnSearch;

	private final int LOADERID_GETALLGENETYPES = 0;

	/**
	 * These are parallel arrays: the button at index i shows mLanguageList[i] and sends
	 * mLanguageID[i], so both arrays must keep the same length and order.
	 */
	private String[] mLanguageList = { "华语", "粤语", "日语", "韩语", "欧美", "其他" };
	private int[] mLanguageID = { 1, 2, 3, 4, 5, 6 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	MobclickAgent.onPageStart("DiscoveryFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
	MobclickAgent.onPageEnd("DiscoveryFragment");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated only when it is missing. onDestroyView clears it, so a
		// fragment whose view was destroyed inflates a fresh one the next time.
		if (mRootView == null) {
			initView(inflater, container);
		}
		super.onCreateView(inflater, container, savedInstanceState);
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mRootView = null;
	}


	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return new HttpLoader(mActivity, args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// Null data, an unmatched loader id, or an empty or unparsable genre list leaves GENELIST
		// and the existing buttons unchanged.
		if (data != null) {
			switch (loader.getId()) {
				case LOADERID_GETALLGENETYPES:
					ArrayList<Gene> geneList = Gene.getGeneListFromJson(data);
					if (geneList != null && geneList.size() > 0) {
						// The shared list is refilled in place rather than reassigned, so every
						// holder of GenreConstants.GENELIST sees the new genres.
						GenreConstants.GENELIST.clear();
						GenreConstants.GENELIST.addAll(geneList);
						showLineWrapLayout();
					}
					break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {

	}


	private void initView(LayoutInflater inflater, ViewGroup container) {
		mInflater = inflater;
		mRootView = inflater.inflate(R.layout.fragment_discovery, container, false);

		mLwStyleList = (LineWrapLayout) mRootView.findViewById(R.id.style_list);
		mLwLanguageList = (LineWrapLayout) mRootView.findViewById(R.id.language_list);
		mBtnSearch = (Button) mRootView.findViewById(R.id.search);

		// A 16-dip size is converted to pixels by PixUtil, and the same value is written into both
		// cell fields of each layout.
		int cellGap = (int) PixUtil.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mLwStyleList.mCellHeight = cellGap;
		mLwStyleList.mCellWidth = cellGap;

		mLwLanguageList.mCellHeight = cellGap;
		mLwLanguageList.mCellWidth = cellGap;

		showLineWrapLayout();

		mBtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SearchActivity.class);
				intent.putExtra("bundle_enter_way", SearchActivity.ENTER_WAY_WITHOUT_TAG);
				startActivity(intent);
			}
		});

		// The network request runs only while the shared genre list is empty, so once any view has
		// filled it, later views reuse it. restartLoader discards any earlier result for this
		// loader id.
		if (GenreConstants.GENELIST.size() == 0) {
			Bundle args = new Bundle();
			args.putSerializable("param_request", ApiRequestManager.getAllGeneTypesRequest());
			getLoaderManager().restartLoader(LOADERID_GETALLGENETYPES, args, this);
		} else {
			showLineWrapLayout();
		}
	}

	private void showLineWrapLayout() {
		// Each call clears both layouts before adding buttons, so calling it more than once never
		// duplicates them.
		mLwStyleList.removeAllViews();
		for ( int i = 0; i < GenreConstants.GENELIST.size(); i++ ) {
			Button button = (Button) mInflater.inflate(R.layout.search_item, null);
			button.setText(GenreConstants.GENELIST.get(i).tag);
			mLwStyleList.addView(button);
			// The Gene itself is stored as the tag, so the click handler reads the id and name of
			// the genre this button was built for.
			button.setTag(GenreConstants.GENELIST.get(i));

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Gene g = (Gene) v.getTag();

					Intent intent = new Intent(mActivity, SearchActivity.class);
					intent.putExtra("bundle_enter_way", SearchActivity.ENTER_WAY_WITH_TAG);
					intent.putExtra("bundle_tag_genre", g.id);
					intent.putExtra("bundle_tag_name", g.tag);
					startActivity(intent);
				}
			});
		}

		mLwLanguageList.removeAllViews();
		for ( int i = 0; i < mLanguageList.length; i++ ) {
			Button button = (Button) mInflater.inflate(R.layout.search_item, null);
			button.setText(mLanguageList[i]);
			mLwLanguageList.addView(button);
			// The tag is the array index. For example, tapping the button at index 2 sends
			// mLanguageID[2], which is 3, with mLanguageList[2] as the tag name.
			button.setTag(i);

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer idx = (Integer) v.getTag();

					Intent intent = new Intent(mActivity, SearchActivity.class);
					intent.putExtra("bundle_enter_way", SearchActivity.ENTER_WAY_WITH_TAG);
					intent.putExtra("bundle_tag_language", mLanguageID[idx]);
					intent.putExtra("bundle_tag_name", mLanguageList[idx]);
					startActivity(intent);
				}
			});
		}
	}
}
