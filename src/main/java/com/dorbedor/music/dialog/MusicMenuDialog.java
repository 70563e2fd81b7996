/*
 * Shows an action menu for one song. For a song with a positive id it lists favourite, cache,
 * share, add to player, similar songs and musician page, and acts on a tapped row by its position.
 * The song comes in through the fragment arguments and is read in onCreate. initView builds the
 * rows and processMenuClick runs them, and most actions end by dismissing. The window is made
 * title-less and transparent when created, then stretched to the screen size minus the status bar
 * in onStart.
 */
package com.dorbedor.music.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.activity.SimilaritySongActivity;
import com.dorbedor.music.adapter.MusicMenuListAdapater;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.entity.MenuContent;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.User;
import com.dorbedor.music.network.SimpleHttpRequestUtil;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.ToastUtil;

import java.util.ArrayList;

public class MusicMenuDialog extends DialogFragment {
    private Music mMusic;
    private ListView mMenuListView;
    private MusicMenuListAdapater mListAdapater;
    private View mRootView;
    /**
     * This is set on each row tap, just before processMenuClick, and is used there as the context
     * for sharing and for starting activities.
     */
    private FragmentActivity mActivity;

    public static MusicMenuDialog newInstance(Music music) {
        MusicMenuDialog fragment = new MusicMenuDialog();
        Bundle b = new Bundle();
        b.putSerializable("music", music);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if(b !=null){
            mMusic = (Music) b.getSerializable("music");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.dialog_music_menu, container, false);
        }
        initView();
        // Any tap on the root outside a row closes the menu, so the full-screen transparent area
        // acts as a backdrop.
        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MusicMenuDialog.this.dismiss();
            }
        });

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This size is temporary. onStart replaces it after super.onStart() has shown the dialog.
        getDialog().getWindow().setLayout(2000, 2000);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(DorbedorApplication.SCREEN_WIDTH, DorbedorApplication.SCREEN_HEIGHT - DorbedorApplication.STATUS_HEIGHT);
    }

    private TextView mTv_musicName;

    private void initView(){
        mMenuListView = (ListView) mRootView.findViewById(R.id.music_menu_list);
        mTv_musicName = (TextView) mRootView.findViewById(R.id.music_menu_music_name);
        ArrayList<MenuContent> list = new ArrayList<MenuContent>();
        // A song without a positive id gets no rows and a hidden title, which leaves only the
        // dismissing backdrop.
        if(mMusic.getMusicId() > 0){
            mTv_musicName.setText(mMusic.getMusicName());
            // The order of rows here sets the positions processMenuClick switches on: 0 favourite,
            // 1 cache, 2 share, 3 add to player, 4 similar songs, 5 musician page. Adding or
            // reordering rows means changing both places.
            if(mMusic.getIsFav()==0 && User.isLogin()){
                list.add(new MenuContent(R.drawable.ic_not_favourite, "取消收藏"));
            }else{
                list.add(new MenuContent(R.drawable.ic_favourite, "收藏"));
            }

            if(DownloadControlProxy.isDownloadedMusic(mMusic)){
                list.add(new MenuContent(R.drawable.ic_downloaded, "已缓存到本地"));

            }else{
                list.add(new MenuContent(R.drawable.ic_download, "缓存至本地"));

            }

            list.add(new MenuContent(R.drawable.ic_share, "分享"));
            list.add(new MenuContent(R.drawable.ic_add, "添加到播放器"));
            list.add(new MenuContent(R.drawable.ic__likethis, "看见相似歌曲"));
            list.add(new MenuContent(R.drawable.ic_home, "查看音乐人主页"));
            mListAdapater = new MusicMenuListAdapater(getActivity(), list);
            mMenuListView.setAdapter(mListAdapater);

            mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    mActivity = getActivity();
                    processMenuClick(position);
                }
            });
        }else{
            mTv_musicName.setVisibility(View.GONE);
        }

    }

    private void processMenuClick(int position){
        switch (position) {
            case 0:
                // Both guards return before the final dismiss, so the menu stays open behind the
                // toast.
                if(!User.isLogin()){
                    ToastUtil.shortShowText("此功能需要登录");
                    return;
                }else if(!NetUtils.isNetworkAvalible()){
                    ToastUtil.shortShowText(R.string.no_network_tip);
                    return;
                }
                // This flips the flag between 1 and 0. Any other value is left unchanged, but the
                // request below is still sent.
                if(mMusic.getIsFav()==1){
                    mMusic.setIsFav(0);
                    ToastUtil.shortShowText(com.dorbedor.music.R.string.fav_text);
                }else if(mMusic.getIsFav()==0){
                    mMusic.setIsFav(1);
                    ToastUtil.shortShowText(com.dorbedor.music.R.string.unfav_text);
                }
                // The second argument is read after the flip, so it is true when the flag is now
                // 0.
                SimpleHttpRequestUtil.doLike(mMusic.getMusicId(), mMusic.getIsFav() ==0);
                break;
            case 1:
                // An already cached song only gets a toast. Otherwise a download is queued, but
                // only while the network is up.
                if(!DownloadControlProxy.isDownloadedMusic(mMusic)){
                    if(NetUtils.isNetworkAvalible()){
                        DownloadControlProxy.downloadMusic(mMusic);
                        ToastUtil.shortShowText("已添加到下载列表");
                    }else{
                        ToastUtil.shortShowText(R.string.no_network_tip);

                    }
                }else{
                    ToastUtil.shortShowText("这首歌已经在本地");
                }
                break;
            case 2:
                // Both calls use the activity captured at tap time.
                ShareBoard.show(mActivity);
                ShareBoard.shareMusic(mActivity, mMusic);
                break;
            case 3:
                AudioPlayerProxy.addTempleMusicList(mMusic);
                ToastUtil.shortShowText("已添加到播放列表");
                break;

            case 4:
                // 看见相似的歌曲
                Intent intent = new Intent();
                intent.putExtra("music", mMusic);
                intent.setClass(mActivity, SimilaritySongActivity.class);
                mActivity.startActivity(intent);
                break;

            case 5:
                // 查看音乐人主页
                Intent musicianIntent = new Intent();
                musicianIntent.putExtra("musician_id", mMusic.getUserId());
                musicianIntent.setClass(mActivity, MusicianHomeActivity.class);
                mActivity.startActivity(musicianIntent);
                break;

            default:
                break;
        }

        // Every position except the early returns in case 0 reaches this, so the menu closes after
        // each handled action.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 

        return dialog;
    }
}
