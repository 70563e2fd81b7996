/*
 * Shows the user's saved gene tags as a wrapped row of labels ending in an add button, and below
 * them two switchable lists, music and musicians, filled from the server. All loading goes through
 * one HttpLoader-based LoaderCallbacks. Loader 1 fetches every gene type into the shared
 * GenreConstants.GENELIST, and loader 0 fetches the may-like result, which is parsed into both
 * lists. When the view is built, the gene types are fetched if the shared list is empty, and
 * otherwise the tags are drawn at once. Drawing the tags always restarts loader 0. Opening
 * ChooseDNAActivity sets isNeedRefreshGene, so the tags are redrawn in onResume when the user
 * comes back.
 */
package com.dorbedor.music.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.ChooseDNAActivity;
import com.dorbedor.music.constants.GenreConstants;
import com.dorbedor.music.entity.Gene;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.util.PixUtil;
import com.dorbedor.music.util.SharedPreferenceUtil;
import com.dorbedor.music.view.LineWrapLayout;

import java.util.ArrayList;

public class MineDNAFragment extends BaseFragmentPage implements
		LoaderManager.LoaderCallbacks<String> {
	private LineWrapLayout mLayout_itemContainer;
	private LayoutInflater mInflater;
	
	private ArrayList<Music> mMusicList;
	private ArrayList<Musician> mMusicianList;
	private DNAMusicListFragment mMusicListFragment;
	private DNAMusicianListFragment mMusicianListFragment;
	private FragmentTransaction mFragmentTransaction;

	private ScrollView mScrollView;
	/**
	 * 0 means the music list is showing and 1 the musician list; set by toggleFragment and used to
	 * pick which list to show again after a reload.
	 */
	private int currentBtn = 0;

	private Button mBtn_musicList, mBtn_musicianList;
	private Button mBtnrefresh;
	private TextView mAddnewGen;
	
	/**
	 * Gene ids parsed from the "gene" preference; null when that preference is empty or missing.
	 */
	private int[] mMyGeneArray;
	/**
	 * True at start and after the chooser is opened; cleared at the end of showMyGene so a plain
	 * resume does not reload.
	 */
	private boolean isNeedRefreshGene = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCustomCreateView(inflater, container, savedInstanceState,
				R.layout.activity_my_dna);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped while the gene types are not loaded yet; in that case onLoadFinished for loader
		// 1 draws the tags.
		if(GenreConstants.GENELIST.size() > 0 &&isNeedRefreshGene ){
			refreshMyGene();
		}
	}

	@Override
	public void onInitView(LayoutInflater inflater, ViewGroup container) {
		mInflater = inflater;

		mLayout_itemContainer = (LineWrapLayout) mRootView
				.findViewById(R.id.dna_item_container);
		mLayout_itemContainer.mCellHeight = (int) PixUtil.getRawSize(
				TypedValue.COMPLEX_UNIT_DIP, 8);
		mLayout_itemContainer.mCellWidth = (int) PixUtil.getRawSize(
				TypedValue.COMPLEX_UNIT_DIP, 8);

		mBtnrefresh = (Button) mRootView.findViewById(R.id.refresh);
		mBtn_musicList = (Button) mRootView.findViewById(R.id.rank_btn_music);
		mBtn_musicianList = (Button) mRootView
				.findViewById(R.id.rank_btn_musician);
		mScrollView = (ScrollView) mRootView.findViewById(R.id.body);

		mBtnrefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both list fragments are created together in onLoadFinished, so checking one of
				// them covers both.
				if (mMusicListFragment != null) {
					mMusicListFragment.setNewDataList(null);
					mMusicianListFragment.setNewDataList(null);
				}
				Bundle args = new Bundle();
				args.putSerializable(
						"param_request",
						ApiRequestManager
								.getMayLikeRequest(false));
				// restartLoader drops any running load with id 0 and starts again with the new
				// arguments.
				getLoaderManager().restartLoader(0,
						args,
						MineDNAFragment.this);
			}
		});

		mBtn_musicList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonFocus(mBtn_musicList, mBtn_musicianList);
				toggleFragment(mMusicListFragment, mMusicianListFragment);
			}
		});

		mBtn_musicianList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonFocus(mBtn_musicianList, mBtn_musicList);
				toggleFragment(mMusicianListFragment, mMusicListFragment);
			}
		});

		// Inflated without a parent and kept, so refreshMyGene can move it to the end of the
		// container.
		mAddnewGen = (TextView) inflater.inflate(
				R.layout.item_add_gene_btn, null);
		mAddnewGen.setText("+添加修改");
		mAddnewGen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNeedRefreshGene = true;
				mActivity.startActivity(new Intent(mActivity,
						ChooseDNAActivity.class));
			}
		});
		
		setTitle("我的音乐基因");
		
		// When the shared gene list is empty, the tags wait for loader 1 to finish.
		if(GenreConstants.GENELIST.size() == 0){
			Bundle args = new Bundle();
			args.putSerializable("param_request", ApiRequestManager.getAllGeneTypesRequest());
			getLoaderManager().restartLoader(LOADERID_GETALLGENETYPES, args, MineDNAFragment.this);
		}else{
			refreshMyGene();
		}
	}

	/**
	 * For example, the preference "3,7,12" becomes [3, 7, 12], and each label then shows the tag
	 * of the GENELIST entry with that id.
	 */
	private void showMyGene() {
		String gene = SharedPreferenceUtil.getString("gene", null);
		if (!TextUtils.isEmpty(gene)) {
			try {
				String[] geneStrArray = gene.split(",");
				if (geneStrArray != null && geneStrArray.length > 0) {
					mMyGeneArray = new int[geneStrArray.length];
					for (int i = 0; i < geneStrArray.length; i++) {
						mMyGeneArray[i] = Integer.parseInt(geneStrArray[i]);
					}
				}
			} catch (NumberFormatException e) {
			}
		} else {
			mMyGeneArray = null;
		}
		int totalSize = 0;
		if (mMyGeneArray != null) {
			totalSize = mMyGeneArray.length;
		}

		// Existing labels are reused. With 3 children and 5 ids, 2 labels are added; with 5
		// children and 2 ids, the views at 4, 3 and 2 are removed. This assumes the add button was
		// already taken out.
		int childNum = mLayout_itemContainer.getChildCount();
		int addNum = totalSize > childNum ? totalSize - childNum : 0;
		int deleteNum = totalSize < childNum ? childNum - totalSize : 0;
		for (int i = 0; i < addNum; i++) {
			TextView tv = (TextView) mInflater.inflate(R.layout.item_mine_dna, null);
			mLayout_itemContainer.addView(tv);
		}

		for (int i = 0; i < deleteNum; i++) {
			mLayout_itemContainer.removeViewAt(childNum - i - 1);
		}

		// An id missing from GENELIST leaves a reused label with its previous text.
		for (int i = 0; i < totalSize; i++) {
			TextView tv = (TextView) mLayout_itemContainer.getChildAt(i);
			for (Gene knownGene : GenreConstants.GENELIST) {
				if (mMyGeneArray[i] == knownGene.id.intValue()) {
					tv.setText(knownGene.tag);
				}
			}
		}
		// Every tag redraw also reloads the recommendation lists.
		Bundle args = new Bundle();
		args.putSerializable(
				"param_request",
				ApiRequestManager.getMayLikeRequest(
						false));
		getLoaderManager().restartLoader(0, args, this); 
		isNeedRefreshGene = false;
	}

	/**
	 * Empties both lists before showMyGene starts the reload, then adds the button back so it
	 * stays last.
	 */
	private void refreshMyGene(){
		if (mMusicListFragment != null) {
			mMusicListFragment.setNewDataList(null);
			mMusicianListFragment.setNewDataList(null);
		}
		// 先把添加按钮拿出来，不然移除所有View时，它也被移除了。
		mLayout_itemContainer
				.removeView(mAddnewGen);
		showMyGene();
		mLayout_itemContainer
				.addView(mAddnewGen);		
	}
	
	/**
	 * 切换Fragment显示，注意一定要把你要隐藏的Fragment作为第二个参数传进来。
	 * 
	 * @param showFragment
	 * @param hideFragment
	 */
	private void toggleFragment(Fragment showFragment, Fragment hideFragment) {
		mFragmentTransaction = getFragmentManager().beginTransaction();
		// Only an added, visible fragment is hidden; a null second argument hides nothing.
		if (hideFragment != null && hideFragment.isAdded()
				&& !hideFragment.isHidden())
			mFragmentTransaction.hide(hideFragment);
		if (showFragment != null) {
			// The first show adds the fragment to rank_fragment_container; later shows only unhide
			// it.
			if (!showFragment.isAdded()) {
				mFragmentTransaction.add(
						R.id.rank_fragment_container, showFragment);
			} else
				mFragmentTransaction.show(showFragment);
			// Any fragment other than the music list counts as the musician tab.
			if (showFragment == mMusicListFragment)
				currentBtn = 0;
			else
				currentBtn = 1;
		}
		mFragmentTransaction.commitAllowingStateLoss();
		// Scrolls back to the top so the newly shown list starts in view.
		mScrollView.smoothScrollTo(0, 0);
	}

	private void setButtonFocus(Button focusButton, Button otherButton) {
		// The focused button gets selector_rank_btn and rank_button_text; the other gets the
		// _focus variants.
		focusButton.setBackgroundResource(R.drawable.selector_rank_btn);
		// 激活后文字颜色
		focusButton.setTextColor(getResources().getColor(
				R.color.rank_button_text));
		if (otherButton != null) {
			otherButton.setBackgroundResource(R.drawable.selector_rank_btn_focus);
			otherButton.setTextColor(getResources().getColor(
					R.color.rank_focus_button_text));
		}
	}

	/**
	 * Any other loader id, here always 0, is treated as the may-like request.
	 */
	private static final int LOADERID_GETALLGENETYPES = 1;
	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// The arguments carry the request under "param_request".
		return new HttpLoader(mActivity,args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// A null result changes nothing on screen.
		if(data != null){
			if(loader.getId() == LOADERID_GETALLGENETYPES){
				ArrayList<Gene> geneList = Gene.getGeneListFromJson(data);
				// An empty or unparsable result keeps the old gene types.
				if(geneList != null && geneList.size() > 0){
					GenreConstants.GENELIST.clear();
					GenreConstants.GENELIST.addAll(geneList);
					refreshMyGene();
				}
			}else{
				// One response feeds both lists.
				mMusicList = Music.getMusicListFromJson(data);
				mMusicianList = Musician.getMusicianListFromJson(data);
				// The first result creates both fragments and shows the music list; later results
				// update both lists in place and show again whichever tab currentBtn records.
				if (mMusicListFragment == null) {
					mMusicListFragment = DNAMusicListFragment
							.newInstance(mMusicList);
					mMusicianListFragment = DNAMusicianListFragment
							.newInstance(mMusicianList);
					toggleFragment(mMusicListFragment, null);
					setButtonFocus(mBtn_musicList, mBtn_musicianList);
				} else {
					mMusicListFragment.setNewDataList(mMusicList);
					mMusicianListFragment.setNewDataList(mMusicianList);
					if (currentBtn == 0)
						toggleFragment(mMusicListFragment,
								mMusicianListFragment);
					else
						toggleFragment(mMusicianListFragment,
								mMusicListFragment);
				}
			}
		}
	}

	/**
	 * Nothing from the loader is held, so there is nothing to release.
	 */
	@Override
	public void onLoaderReset(Loader<String> loader) {
		
	}

}
