/*
 * Loads and shows the musician name and description of one live event, identified by the id passed
 * to newInstance. onCreate reads the id from the arguments. initView starts loader 0 with the
 * detail request. onLoadFinished parses the JSON into a Live object and fills the two text views.
 */
package com.dorbedor.music.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.entity.Live;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;

public class LiveDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<String>{
    
    private View mRootView;
    
    private TextView mTv_musicianName;
    private TextView mTv_activityDetail;
    
    private String mLiveId;
    
    /**
     * This factory must be used to create the fragment: onCreate reads live_id from the arguments,
     * and a plain constructor leaves the arguments unset.
     */
    public static LiveDetailFragment newInstance(String liveId)
    {
        LiveDetailFragment f = new LiveDetailFragment();
        Bundle args = new Bundle();
        args.putString("live_id", liveId);
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that the next onCreateView inflates a new layout rather than reusing the old
        // one.
        mRootView = null;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLiveId = getArguments().getString("live_id");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        initView(inflater);
        return mRootView;
    }
    
    private void initView(LayoutInflater inflater){
        // Inflated only when no root exists; the text views are looked up again on each call.
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_livedetail, null);
        }
        
        mTv_musicianName = (TextView) mRootView.findViewById(R.id.livedetail_musician_name);
        mTv_activityDetail = (TextView) mRootView.findViewById(R.id.activity_detail);
        
        Bundle args = new Bundle();
        args.putSerializable("param_request", ApiRequestManager
                .getActivityDetailRequest(mLiveId + ""));
        // initLoader reuses an existing loader with id 0, so a rebuilt view has the already loaded
        // result delivered again instead of making a new request.
        getLoaderManager().initLoader(0, args, this);
        
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new HttpLoader(getActivity(),args);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // A null response or a failed parse leaves both text views as they are in the layout.
        if(data != null){
            Live liveDetail = Live.getLiveFromJson(data);
            if(liveDetail != null){
                mTv_musicianName.setText(liveDetail.mUserName);
                mTv_activityDetail.setText(liveDetail.mLiveDesc);
            }
            
        }
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
        
    }
}
