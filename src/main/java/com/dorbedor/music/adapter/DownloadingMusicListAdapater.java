/*
 * Feeds a ListView of downloading songs, showing each song's name, download progress and a menu
 * button. Row views are built once per music id and kept in a map instead of being recycled by the
 * list, so refreshDownloadProgress and setPauseView can reach a song's row directly from outside
 * getView. The data comes from setMusicList, addMusic or the list-taking constructor. A song is
 * dropped through removeMusic so that its cached row goes with it. Progress changes go straight to
 * the bar, with a full list redraw only at multiples of ten.
 */
package com.dorbedor.music.adapter;

import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.dialog.MusicMenuDialog;
import com.dorbedor.music.entity.Music;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadingMusicListAdapater extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<Music> mDataList;
    private BasePlayerActivity mContext;
    private FragmentManager mFragmentManager;
    /**
     * Row holders keyed by music id; an entry lives until removeMusic drops it, so two songs
     * sharing one id would share one row.
     */
    private HashMap<Long, ViewHolder> mViewHolderArray = new HashMap<Long, ViewHolder>();

    /**
     * The fragment manager is taken from the activity here so each row's menu dialog can be shown
     * later; a null listView leaves click handling to setListView.
     */
    public DownloadingMusicListAdapater(BasePlayerActivity context, ListView listView) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mFragmentManager = mContext.getSupportFragmentManager();
        if (listView != null) {
            setOnItemClickListener(listView);
        }
    }

    /**
     * Keeps the passed list object itself as the data, so later setMusicList calls clear and
     * refill that same list.
     */
    public DownloadingMusicListAdapater(BasePlayerActivity context, ListView listView, ArrayList<Music> musicList) {
        this(context, listView);
        mDataList = musicList;
    }

    public DownloadingMusicListAdapater(BasePlayerActivity context) {
        this(context, null);
    }

    public void setListView(ListView listview) {
        if (listview != null) {
            setOnItemClickListener(listview);
        }
    }

    private void setOnItemClickListener(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getItem(position);
            }
        });
    }

    /**
     * Replaces the contents: the first call allocates a list sized to the input, later calls clear
     * and refill the existing one, then the view is told to redraw.
     */
    public void setMusicList(ArrayList<Music> list) {
        if (mDataList == null) {
            mDataList = new ArrayList<Music>(list.size());
        } else {
            mDataList.clear();
        }
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Same replacement as the ArrayList overload, accepting any List.
     */
    public void setMusicList(List<Music> musics) {
        if (mDataList == null) {
            mDataList = new ArrayList<Music>(musics.size());
        } else {
            mDataList.clear();
        }
        mDataList.addAll(musics);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows until some list has been set.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Music getItem(int position) {
        return mDataList != null ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 需要展示文件名字并且实时更新下载进度，视图按音乐id缓存
     */
    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        // The convertview argument is not used: the row comes from the id-keyed cache, or is
        // inflated and cached the first time that id is seen. Name and progress are rebound on
        // every call because the Music at this position may carry new values.
        final Music music = getItem(position);
        ViewHolder viewHolder;
        View view;
        if (mViewHolderArray.get(music.getMusicId()) == null) {// 没有该视图
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_list_downloading_music, null);
            viewHolder.mConvertView = view;
            viewHolder.mTv_musicName = (TextView) view.findViewById(R.id.item_list_musiclist_musicname);
            viewHolder.mBtn_menu = (Button) view.findViewById(R.id.item_list_musiclist_delete);
            viewHolder.mPb_downloadProgres = (ProgressBar) view.findViewById(R.id.dowload_progress);
            mViewHolderArray.put(music.getMusicId(), viewHolder);// 新实例化则需要设置
        } else {
            viewHolder = mViewHolderArray.get(music.getMusicId());
            view = viewHolder.mConvertView;
        }
        viewHolder.mTv_musicName.setText(music.getMusicName());
        viewHolder.mPb_downloadProgres.setProgress(music.getDownloadProgress().intValue());
        // The listener is replaced on each bind so it captures the Music of this call.
        viewHolder.mBtn_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MusicMenuDialog dialog = MusicMenuDialog.newInstance(music);
                dialog.show(mFragmentManager, "");
            }
        });
        System.out.println("DownloadMusicListAdapater: getView()");
        return view;
    }

    public void removeMusic(Music music) {
        mDataList.remove(music);
        // Dropping the holder keeps the map in step with the list; otherwise a later song with
        // this id would be drawn with the old row.
        mViewHolderArray.remove(music.getMusicId());
        notifyDataSetChanged();
    }

    public void addMusic(Music music) {
        mDataList.add(music);
        notifyDataSetChanged();
    }

    /**
     * 暂停以后更换状态
     */
    public void setPauseView(Music music) {
        // Changes only the menu button label of a row already built; a song never shown is
        // ignored.
        if (music != null) {
            ViewHolder viewHolder = mViewHolderArray.get(music.getMusicId());
            if (viewHolder != null) {
                viewHolder.mBtn_menu.setText("pause");
            }
        }
    }

    public void refreshDownloadProgress(Music music, int progress) {
        if (music != null) {
            ViewHolder viewHolder = mViewHolderArray.get(music.getMusicId());
            if (viewHolder != null) {
                viewHolder.mPb_downloadProgres.setProgress(progress);
            }
            // The bar is set directly on every call, but the whole list is redrawn only when
            // progress is a multiple of ten: 30 triggers notifyDataSetChanged, 35 does not.
            if (progress % 10 == 0) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the row view itself as well as its children, because rows are kept in the map rather
     * than tagged on recycled views.
     */
    static class ViewHolder {
        View mConvertView;
        TextView mTv_musicName;
        Button mBtn_menu;
        ProgressBar mPb_downloadProgres;
    }
}
