/*
 * Builds the fixed list of radio channels for the FM tab and reports page start and end to the
 * Umeng analytics agent. The adapter is created in onCreate, before any view exists, and is reused
 * each time the view is rebuilt. onDestroyView clears mRootView, so the next onCreateView inflates
 * a new layout and assembles the list again. The list always holds seven entries: a first entry
 * chosen by CommonUtil.mineGeneIsExist, followed by six genre channels in a set order.
 */
package com.dorbedor.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.adapter.FMListAdapter;
import com.dorbedor.music.entity.FM;
import com.dorbedor.music.entity.Radio;
import com.dorbedor.music.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FMFragment extends MusicSubBaseFragment {
  
   
    /**
     * 与服务器数据对应的电台ID
     */
    public int mClickRadioType;
    
    private View mRootView;
    private ListView mListView;

    private FMListAdapter mListAdapter;

    /**
     * A capacity of 8 covers the seven entries that initRadioList adds.
     */
    private ArrayList<FM> mFMList = new ArrayList<FM>(8);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view, so the adapter and its data outlive each view that
        // onDestroyView discards.
        mListAdapter = new FMListAdapter((BasePlayerActivity)mActivity,this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the time the page is visible is reported under the
        // name FMFragment.
        MobclickAgent.onPageStart("FMFragment");
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FMFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
       
        // Because onDestroyView sets mRootView to null, this builds the view once per view
        // lifetime.
        if (mRootView == null) {
            initView(inflater, container);
        }
   
        // The base class's returned view is ignored; this fragment always returns its own root.
        super.onCreateView(inflater, container, savedInstanceState);
        
        return mRootView;
    }
 
    private void initView(LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(R.layout.fragment_fm, container, false);
        mListView = (ListView) mRootView.findViewById(R.id.fm_listview);
        
        // The adapter is handed the new ListView so that it can attach its own item-click handling
        // to it.
        mListAdapter.registerOnItemClickListener(mListView);
        
        initRadioList();
        mListView.setAdapter(mListAdapter);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    
    /**
     * 拼装电台列表 
     */
    private void initRadioList() {
        // Cleared first, so rebuilding a view does not append a second copy of the channels.
        mFMList.clear();
        
        // 判断“我的基因电台”是否添加。
        if(CommonUtil.mineGeneIsExist()){
            // 添加 “我的基因电台” type 电台ID ７
            FM mine = new FM(Radio.TYPE_MYRADIO,R.string.radio_name_mine,R.drawable.bg_radio_mine);
            // Exactly one of the personal channel or the public channel takes the first slot,
            // never both.
            mFMList.add(mine);
        }else{
            // 第一条 公共电台 type 电台ID ０
            FM radioPublic = new FM(Radio.TYPE_CHOICENESS,R.string.radio_name_gonggong,R.drawable.bg_radio_public);
            mFMList.add(radioPublic);
        }
        
        // 第二条流行电台 type 电台ID 1
        FM radioPop = new FM(Radio.TYPE_POP,R.string.radio_name_liuxing,R.drawable.bg_radio_pop);
        mFMList.add(radioPop);
        
        // 第三条摇滚电台 type 电台ID 3
        FM radioRock = new FM(Radio.TYPE_ROCK,R.string.radio_name_yaogong,R.drawable.bg_radio_rock);
        mFMList.add(radioRock);
        
        // 第四条民谣电台 type 电台ID 2
        FM radioFolk = new FM(Radio.TYPE_FLOK,R.string.radio_name_minyao,R.drawable.bg_radio_folk);
        mFMList.add(radioFolk);
        
        // 第五条说唱电台 type 电台ID 5
        FM radioRap = new FM(Radio.TYPE_HIPPOP,R.string.radio_name_shuochang,R.drawable.bg_radio_rap);
        mFMList.add(radioRap);
        
        // 第六条电子电台 type 电台ID 4
        FM radioEle = new FM(Radio.TYPE_ELECTRONIC,R.string.radio_name_dianzi,R.drawable.bg_radio_ele);
        mFMList.add(radioEle);
        
        // 第七条 其他电台 type 电台ID 6
        FM radioOther = new FM(Radio.TYPE_OTHER,R.string.radio_name_other,R.drawable.bg_radio_other);
        mFMList.add(radioOther);
        
        // The same list object is given to the adapter each time, after it has been refilled.
        mListAdapter.setDataList(mFMList);
    }

}
