/*
 * Lets the user pick music genes from GenreConstants.GENELIST as toggleable tiles. On view init it
 * reads the "gene" preference of comma-separated ids, marks the matching tiles and requests the
 * remote gene list, which is written back to that preference when it arrives. Submitting joins the
 * selected ids, saves them, sends a set-gene request through a loader and closes the page through
 * the swipe layout. Selection lives in a GeneIsClick tag on each CheckBox, not in its checked
 * state.
 */
package com.dorbedor.music.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.constants.GenreConstants;
import com.dorbedor.music.entity.BaseCode;
import com.dorbedor.music.entity.GeneList;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.util.CommonUtil;
import com.dorbedor.music.util.PixUtil;
import com.dorbedor.music.util.SharedPreferenceUtil;
import com.dorbedor.music.view.LineWrapLayout;

import java.util.Arrays;

public class ChooseDNAFragment extends BaseFragmentPage implements LoaderManager.LoaderCallbacks<String>{
	/**
	 * The two loader ids tell onLoadFinished which request finished.
	 */
	private final int LOADERID_GETGENE = 0;
	private final int LOADERID_SETGENE = 1;

	//获取基因,
	private RelativeLayout mLayout_chooseDNA;
	private LineWrapLayout mLayout_itemContainer;
	
	//点中之后的颜色
	private int clickedItemColor = Color.argb(255, 47, 154, 194);
	private int normalItemColor = Color.rgb(255, 255, 255);
	
	private Button mBtn_submit;
	private LayoutInflater mInflater;
	private CheckBox[] mGeneItemArray;	
	
	private String mSubmitGeneStr;
	/**
	 * Set through setBackType and always 0 or 1. When it is 1, onDestroy opens MineDNAFragment.
	 */
	private short backType = 0;
	
	/**
	 * Ids parsed from the saved preference, used only to preselect tiles.
	 */
	private int[] mLocalGeneArray;
	 
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return onCustomCreateView(inflater, container, savedInstanceState, R.layout.activity_begin_dna);
	}
	
	public void onDestroy(){
		super.onDestroy();
		// After this page closes, MineDNAFragment is added only when backType is 1 and CommonUtil
		// reports a saved gene.
		if(1 == backType){
			if(CommonUtil.mineGeneIsExist())
				MainActivity.addFragment(new MineDNAFragment());
		}
	}
	
	public void onDestroyView() {
		super.onDestroyView();
    }
	
	public void onResume() {
		super.onResume();
	};
	
	public void onInitView(LayoutInflater inflater, ViewGroup container) {
		// Called once from onCustomCreateView. mInflater must be set before showAllGeneItem
		// inflates the tiles.
		mInflater = inflater;
		mLayout_chooseDNA = (RelativeLayout) mRootView.findViewById(R.id.dna_choose_layout);
		mBtn_submit = (Button) mRootView.findViewById(R.id.dna_sumbit);
		mBtnBack = (Button) mRootView.findViewById(R.id.titlebar_back);

		mBtn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//提交我选择
				doSubmit();
			}
		});
		
		mLayout_itemContainer = (LineWrapLayout) mRootView.findViewById(R.id.dna_item_container);
		// The 16dp cell size is converted to pixels.
		mLayout_itemContainer.mCellHeight = (int) PixUtil.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mLayout_itemContainer.mCellWidth = (int) PixUtil.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		
		// Tiles are built from the local preference first. The remote result only updates the
		// preference, not the tiles already shown.
		showAllGeneItem();
		setTitle("我的音乐基因");
		//拉取好了，点中
		loadMyGeneFromRemote();
		
	}
	
	public void setBackType(int type){
		// Any value other than 1 resets it to 0.
		if(1 == type)
			backType = 1;
		else
			backType = 0;
	}
	
	public void doSubmit(){
		if (mGeneItemArray != null) {
			StringBuilder sb = new StringBuilder();
			// Example: with genes 3 and 7 selected, sb is "3,7,", and dropping the last character
			// gives "3,7".
			for (int i = 0; i < mGeneItemArray.length; i++) {
				GeneIsClick geneIsClick = (GeneIsClick) mGeneItemArray[i].getTag();
				if (geneIsClick.mIsClick) {
					sb.append(geneIsClick.mGeneId);
					sb.append(",");
				}
			}
			// With nothing selected, the preference is deleted and the method returns without
			// sending a request or closing the page.
			if(sb.length() == 0){
				SharedPreferenceUtil.delete("gene");
				return;
			}
			String genStr = sb.substring(0, sb.length() - 1);
			mSubmitGeneStr = genStr;
			// Saved before the request and again in onLoadFinished on success.
			SharedPreferenceUtil.put("gene", mSubmitGeneStr);
			Bundle args = new Bundle();
			args.putSerializable("param_request", ApiRequestManager.getSetGenRequest(genStr));
			// restartLoader replaces any earlier loader with this id, so each submit sends a new
			// request.
			getLoaderManager().restartLoader(LOADERID_SETGENE, args, this);
		}
		mSwipeBackLayout.scrollToFinishActivity();
	}
	
	private void loadMyGeneFromRemote(){
		Bundle args = new Bundle();
		args.putSerializable("param_request", ApiRequestManager.getGeneRequest());
		getLoaderManager().restartLoader(LOADERID_GETGENE, args, this);
	}
	
	/**
	 * Per-tile state read by doSubmit and flipped by the tile's click listener.
	 */
	private class GeneIsClick{
		int mGeneId;
		boolean mIsClick = false;//默认没有点中
	}
	
	@SuppressLint("NewApi")
	private void showAllGeneItem(){
		String localGene = SharedPreferenceUtil.getString("gene", null);
		if (!TextUtils.isEmpty(localGene)) {
			try {
				// A non-numeric entry stops parsing, and the exception is swallowed below.
				String[] geneStrArray = localGene.split(",");
				if (geneStrArray != null && geneStrArray.length > 0) {
					mLocalGeneArray = new int[geneStrArray.length];
					for (int i = 0; i < geneStrArray.length; i++) {
						mLocalGeneArray[i] = Integer.parseInt(geneStrArray[i]);
					}
				}
				
			} catch (NumberFormatException e) {
			}
		}
		
		
		int totalSize = GenreConstants.GENELIST.size();
		mGeneItemArray = new CheckBox[totalSize];
		// One CheckBox per genre, in GENELIST order. A tile starts selected when its id appears in
		// mLocalGeneArray, found by a linear scan.
		for (int i = 0; i < totalSize; i++) {
			GeneIsClick geneIsClick = new GeneIsClick();
			geneIsClick.mIsClick = false;
			geneIsClick.mGeneId = GenreConstants.GENELIST.get(i).id;
			
			final CheckBox tv = (CheckBox) mInflater.inflate(R.layout.view_gene_item, null);
			tv.setText(GenreConstants.GENELIST.get(i).tag);
			tv.setBackground(getResources().getDrawable(R.drawable.textviewborder));
			tv.setTag(geneIsClick);
			
			if (mLocalGeneArray != null) {
				for (int j = 0; j < mLocalGeneArray.length; j++) {
					if (mLocalGeneArray[j] == geneIsClick.mGeneId) {
						geneIsClick.mIsClick = true;
						tv.setBackgroundColor(clickedItemColor);
						break;
					}
				}
			}
			
			mGeneItemArray[i] = tv;
			mLayout_itemContainer.addView(tv);
			tv.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					GeneIsClick geneIsClick = (GeneIsClick)v.getTag();
					// Toggling swaps between the border drawable and clickedItemColor and flips
					// mIsClick, which is what doSubmit reads.
					if (geneIsClick.mIsClick) {
						((CheckBox)v).setBackground(getResources().getDrawable(R.drawable.textviewborder));
						geneIsClick.mIsClick = false;
					}else{
						v.setBackgroundColor(clickedItemColor);
						geneIsClick.mIsClick = true;
					}
				}
			});
		}
	}
	
	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// The HttpLoader gets the bundle holding "param_request" from doSubmit or
		// loadMyGeneFromRemote.
		return new HttpLoader(mActivity, args);
	}
	
	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		if (loader.getId() == LOADERID_SETGENE) {
			BaseCode baseCode = BaseCode.getCommonCodeFromString(data);
			// The preference is rewritten only when the response code is OK.
			if (baseCode != null && baseCode.isOKCode()) {
				//提交成功
				SharedPreferenceUtil.put("gene", mSubmitGeneStr);
			}
		}else if (loader.getId() == LOADERID_GETGENE) {
			//TODO 查看setGene 格式 和 getGene格式是一样的吗？
			GeneList geneList = GeneList.getGeneListFromJson(data);
			
			if(geneList != null && geneList.mGeneList != null ){
				// Arrays.toString gives "[3, 7]"; stripping brackets and spaces leaves "3,7", the
				// same format doSubmit writes.
				String value = Arrays.toString(geneList.mGeneList).replaceAll("\\[|\\]| ", "");
				if( value != null ){
					SharedPreferenceUtil.put("gene", value);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
		
	}
	
}
