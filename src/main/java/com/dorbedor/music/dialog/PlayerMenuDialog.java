/*
 * Shows the player screen's menu for the current song, with three rows: musician page, similar
 * songs, and a play-mode toggle. The song comes in through the fragment arguments, and initView
 * builds the rows only for a positive song id. processMenuClick acts by row position. The first
 * two rows open an activity and close the menu. The toggle moves the shared play mode forward,
 * saves it and updates its own row in place, so the menu stays open.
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

import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.activity.SimilaritySongActivity;
import com.dorbedor.music.adapter.MusicMenuListAdapater;
import com.dorbedor.music.config.Config;
import com.dorbedor.music.constants.PlayerConstants;
import com.dorbedor.music.entity.MenuContent;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.util.SharedPreferenceUtil;
import com.dorbedor.music.util.ToastUtil;

import java.util.ArrayList;

public class PlayerMenuDialog extends DialogFragment {
    private Music mMusic;
    private ListView mMenuListView;
    private MusicMenuListAdapater mListAdapater;
    private View mRootView;
    private FragmentActivity mActivity;

    public static PlayerMenuDialog newInstance(Music music) {
        PlayerMenuDialog fragment = new PlayerMenuDialog();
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
            mRootView = inflater.inflate(R.layout.dialog_player_menu, container, false);
        }
        initView();
        // A tap anywhere on the root outside the list closes the dialog.
        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayerMenuDialog.this.dismiss();
            }
        });

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This size is temporary. onStart sets the final size after super.onStart() has shown the
        // dialog.
        getDialog().getWindow().setLayout(2000, 2000);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(DorbedorApplication.SCREEN_WIDTH, DorbedorApplication.SCREEN_HEIGHT - DorbedorApplication.STATUS_HEIGHT);
    }

    private void initView(){
        mMenuListView = (ListView) mRootView.findViewById(R.id.music_menu_list);
        ArrayList<MenuContent> list = new ArrayList<MenuContent>();
        if(mMusic.getMusicId() > 0){
            list.add(new MenuContent(R.drawable.ic_home, "查看音乐人主页"));
            list.add(new MenuContent(R.drawable.ic__likethis, "看见相似歌曲"));
            // The label and icon come from two arrays indexed by Config.CURRENT_PLAY_MODE. Both
            // must have an entry for every mode value, which is 0 to 3 given the modulo in
            // processMenuClick.
            list.add(new MenuContent(PlayerConstants.PLAY_MODE_RESID[Config.CURRENT_PLAY_MODE], PlayerConstants.PLAY_MODE_NAME[Config.CURRENT_PLAY_MODE]));
            mListAdapater = new MusicMenuListAdapater(getActivity(), list);
            mMenuListView.setAdapter(mListAdapater);

            mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The activity is captured at tap time and used as the context for the intents
                    // below.
                    mActivity = getActivity();
                    processMenuClick(position);
                }
            });
        }

    }

    /**
     * Positions follow the order in initView: 0 musician page, 1 similar songs, 2 play mode.
     */
    private void processMenuClick(int position){
        switch (position) {
            case 0:
                // 查看音乐人主页
                if(mMusic==null){
                    ToastUtil.shortShowText("当前没有歌曲播放");
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("musician_id", mMusic.getUserId());
                    intent.setClass(mActivity, MusicianHomeActivity.class);
                    mActivity.startActivity(intent);

                }
                dismiss();
                break;

            case 1:
                // 看见相似的歌曲
                if(mMusic==null){
                    ToastUtil.shortShowText("当前没有歌曲播放");
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("music", mMusic);
                    intent.setClass(mActivity, SimilaritySongActivity.class);
                    mActivity.startActivity(intent);
                }
                dismiss();
                break;

            case 2:
                //切换播放模式
                Config.CURRENT_PLAY_MODE ++;
                Config.CURRENT_PLAY_MODE = Config.CURRENT_PLAY_MODE % 4;
                // The mode is saved under play_mode, so the choice is kept in SharedPreferences
                // and not only in the static field.
                SharedPreferenceUtil.put("play_mode", Config.CURRENT_PLAY_MODE);
                // Row 2 is edited in place and notifyDataSetChanged redraws it. No dismiss
                // follows, so repeated taps keep stepping through the modes.
                MenuContent tempContent = mListAdapater.getItem(2);
                tempContent.mLable = PlayerConstants.PLAY_MODE_NAME[Config.CURRENT_PLAY_MODE];
                tempContent.mResourceId = PlayerConstants.PLAY_MODE_RESID[Config.CURRENT_PLAY_MODE];

                mListAdapater.notifyDataSetChanged();

                break;

            default:
                break;
        }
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
