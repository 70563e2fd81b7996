/*
 * Shows the active download queue held by DownloadControlProxy and lets the user pause, resume or
 * delete single tasks or all of them. The fragment registers itself as a DownloadTaskListener and
 * redraws the list on every updateProcess, so the progress bars follow the running tasks.
 * onDestroyView removes the registration. The inner adapter reads the enclosing fragment's
 * ListView and adapter fields, so initView must find the ListView before constructing the adapter.
 * Both tap handling and row icons branch on the Music download status: 1 and 0 lead to pauseMusic,
 * and 2 leads to downloadMusic.
 */
package com.dorbedor.music.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.adapter.BaseListViewAdapter;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.core.download.DownloadTask;
import com.dorbedor.music.core.download.DownloadTaskListener;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在下载的音乐
 * @ClassName: DownloadingMusicFragment
 */
public class DownloadingMusicFragment extends BaseFragment implements
        DownloadTaskListener {

    private View mRootView;
    private Button mBtnDiscover;// 去发现按钮
    private ListView mLv_downloadingMusic;

    private DownloadingMusicListAdapater mListAdapater;

    private RelativeLayout mRl_nullPage;// 无下载任务显示的页面

    private LinearLayout mLlStatAll;
    private LinearLayout mLlClearAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment instance; onCreateView registers it again for a new view,
        // as onDestroyView unregisters it.
        DownloadControlProxy.addDownloadingListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped until onCreateView has built the adapter. In the empty case setDataList is not
        // called, so the adapter keeps its previous rows and only the empty panel is made visible.
        // In the non-empty case the proxy list is fetched a second time, and that second result is
        // what the adapter gets.
        if (mListAdapater != null) {
            // 拿到正在下载任务的列表数据
            List<Music> musicList = DownloadControlProxy
                    .getDownloadMusicList();
            if (musicList == null || musicList.size() == 0) {
                showNullPage(true);
            } else {
                showNullPage(false);
                mListAdapater.setDataList(DownloadControlProxy
                        .getDownloadMusicList());
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView, so progress callbacks stop while no view
        // exists.
        DownloadControlProxy.removeDownloadingListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        initView(inflater, container);
        return mRootView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        DownloadControlProxy.addDownloadingListener(this);
        // Inflated only once. A later onCreateView reuses the same root but looks up the children
        // again and creates a new adapter.
        if (mRootView == null) {
            mRootView = inflater
                    .inflate(R.layout.fragment_downloading_music, null);
        }

        mLv_downloadingMusic = (ListView) mRootView
                .findViewById(R.id.downloading_listview);
        mBtnDiscover = (Button) mRootView.findViewById(R.id.discover_follow);
        mRl_nullPage = (RelativeLayout) mRootView.findViewById(R.id.null_page);

        mLlStatAll = (LinearLayout) mRootView
                .findViewById(R.id.musiclist_controler_start_all);
        mLlClearAll = (LinearLayout) mRootView
                .findViewById(R.id.musiclist_controler_clear_all);

        mRl_nullPage.setVisibility(View.GONE);

        // Must come after mLv_downloadingMusic is found, because the adapter's constructor attaches
        // its item listener to that ListView.
        mListAdapater = new DownloadingMusicListAdapater(mActivity);
        mLv_downloadingMusic.setAdapter(mListAdapater);

        mLlStatAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 下载all
                ArrayList<Music> musicList = mListAdapater.gettDataList();
                if (musicList != null) {
                    // Only tasks with status 2 are restarted. The network check runs once per
                    // task, so with no network the toast is shown once for each such task.
                    for (Music music : musicList) {
                        // 2：暂停中
                        if (music.getDownloadStatus().intValue() == 2) {
                            if (NetUtils.isNetworkAvalible()) {
                                DownloadControlProxy.downloadMusic(music);
                            } else {
                                ToastUtil.shortShowText(R.string.no_network_tip);
                            }
                        }
                    }
                }
            }
        });

        mLlClearAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 删除all
                DownloadControlProxy.deleteAllMusic();
                mListAdapater.notifyDataSetChanged();
                showNullPage(true);
            }
        });

        mBtnDiscover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RankFragment fragment = new RankFragment();
                fragment.setMusicListType(1);
                MainActivity.addFragment(fragment);

            }
        });

    }

    private void showNullPage(boolean show) {
        if (show) {
            mRl_nullPage.setVisibility(View.VISIBLE);
        } else {
            mRl_nullPage.setVisibility(View.GONE);
        }
    }

    /**
     * Inner class: it reads mLv_downloadingMusic and mListAdapater from the enclosing fragment.
     */
    class DownloadingMusicListAdapater extends
            BaseListViewAdapter<Music> {

        public DownloadingMusicListAdapater(Context context) {
            super(context);
            // Field initializers run before the rest of the constructor body, so listener is
            // already set when it is attached to the fragment's current ListView here.
            setOnItemClickListener(mLv_downloadingMusic);
        }

        private void setOnItemClickListener(ListView listView) {
            listView.setOnItemClickListener(listener);
        }

        /**
         * 下载列表项点击事件
         */
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Status 1 or 0 pauses the task. Status 2 resumes it only when the network is
                // available. Any other status does nothing.
                Music music = getItem(position);
                if (music != null) {

                    if (music.getDownloadStatus().intValue() == 1) {
                        // 下载中 则通知暂停
                        DownloadControlProxy.pauseMusic(music);
                    } else if (music.getDownloadStatus().intValue() == 0) {
                        // 等待中 立马改为暂停
                        DownloadControlProxy.pauseMusic(music);
                    } else if (music.getDownloadStatus().intValue() == 2) {
                        // 暂停中 则 执行下载
                        if (NetUtils.isNetworkAvalible()) {
                            DownloadControlProxy.downloadMusic(music);
                        } else {
                            ToastUtil.shortShowText(R.string.no_network_tip);
                            return;
                        }

                    }

                }
            }

        };

        /**
         * 取消下载监听
         */
        View.OnClickListener deleteListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row's Music comes from the tag set in getView, so this one shared listener
                // serves every row's delete button.
                Music music = (Music) v.getTag();
                DownloadControlProxy.deleteMusic(music);
                // Redraws from the same data list after the proxy has removed the task.
                mListAdapater.notifyDataSetChanged();
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View v;
            Music music = getItem(position);
            // A recycled row brings its holder back through the tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                v = mLayoutInflater.inflate(
                        R.layout.item_list_downloading_music, null);
                viewHolder.mConvertView = v;
                viewHolder.mBtnOperator = (Button) v
                        .findViewById(R.id.download_type);
                viewHolder.mTv_musicName = (TextView) v
                        .findViewById(R.id.item_list_musiclist_musicname);
                viewHolder.mBtnDelete = (Button) v
                        .findViewById(R.id.item_list_musiclist_delete);
                viewHolder.mPb_downloadProgres = (ProgressBar) v
                        .findViewById(R.id.dowload_progress);
                v.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                v = viewHolder.mConvertView;
            }

            // Status 1 and status 2 each get their own icon. Every other value, including 0, shows
            // the waiting icon.
            if (music.getDownloadStatus().intValue() == 1) {
                viewHolder.mBtnOperator
                        .setBackgroundResource(R.drawable.ic_download);
            } else if (music.getDownloadStatus().intValue() == 2) {
                viewHolder.mBtnOperator
                        .setBackgroundResource(R.drawable.ic_download_break);
            } else {
                viewHolder.mBtnOperator
                        .setBackgroundResource(R.drawable.ic_download_waiting);
            }

            // 音乐名赋值
            viewHolder.mTv_musicName.setText(music.getMusicName());
            viewHolder.mPb_downloadProgres
                    .setProgress(music.getDownloadProgress());

            // Set again on every bind, because a recycled button may still carry the Music of an
            // earlier row.
            viewHolder.mBtnDelete.setTag(music);
            viewHolder.mBtnDelete.setOnClickListener(deleteListener);

            return v;
        }

        class ViewHolder {
            View mConvertView;// item布局

            Button mBtnOperator;// 操作按钮
            TextView mTv_musicName;// 音乐名

            Button mBtnDelete;

            ProgressBar mPb_downloadProgres;// 音乐下载 进度条

        }
    }

    @Override
    public void updateProcess(DownloadTask task) {
        // Runs for every progress report from any task and redraws the whole list. The other three
        // listener callbacks do nothing.
        mListAdapater.notifyDataSetChanged();
    }

    @Override
    public void finishDownload(DownloadTask task) {

    }

    @Override
    public void preDownload(DownloadTask task) {
    }

    @Override
    public void errorDownload(DownloadTask task, Throwable error) {
    }

}
