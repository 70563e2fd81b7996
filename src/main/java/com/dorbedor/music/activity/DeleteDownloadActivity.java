/*
 * Lists downloaded songs with checkboxes and deletes the ones the user ticks. The "delete_page_no"
 * extra picks which DownloadType the query in onResume loads, and songs DownloadControlProxy does
 * not report as downloaded are dropped. Each Music's isChecked flag holds the selection and is
 * written by the row checkbox, row clicks and select-all. The delete button only opens a
 * confirmation dialog; deletion happens when the dialog's ConfirmToDeleteSongEnvent arrives over
 * EventBus, so the activity registers in onCreate and unregisters in onDestroy.
 */
package com.dorbedor.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.adapter.BaseListViewAdapter;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.database.DatabaseManager;
import com.dorbedor.music.database.MusicDao;
import com.dorbedor.music.dialog.DeleteSongConfirm;
import com.dorbedor.music.dialog.DialogProxy;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.util.ToastUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class DeleteDownloadActivity extends SwipeBackActivity {
    private TextView mTv_title, mTv_editTitle;
    private Button mBtn_back;
    private CheckBox mCb_selectAll;
    private ListView mLv_deleteList;
    private RelativeLayout mRl_delete;
    private DeleteAdapter mDa_deleteAdapter;
    private ArrayList<Music> mAl_musicList;
    /**
     * Values of the "delete_page_no" extra: 0 queries DownloadType 1, 1 queries DownloadType 0,
     * and any other value adds no filter.
     */
    private static int DELETE_PAGE_DOWNLOADED = 0;
    private static int DELETE_PAGE_DOWNLOADED_PLAYING = 1;
    private int contentFromPageno = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_deletedownload);
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, the DownloadType 1 page.
        contentFromPageno = getIntent().getIntExtra("delete_page_no", 0);
        initView();
        // Registration is needed to receive the confirmation event in onEventMainThread.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * The list is reloaded on every resume, so it reflects the database and all ticks are cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        QueryBuilder<Music> qb = DatabaseManager.session.getMusicDao().queryBuilder();
        if (contentFromPageno == DELETE_PAGE_DOWNLOADED) {
            qb.where(MusicDao.Properties.DownloadType.eq(1));
        } else if (contentFromPageno == DELETE_PAGE_DOWNLOADED_PLAYING) {
            qb.where(MusicDao.Properties.DownloadType.eq(0));
        }
        List<Music> list = qb.list();
        Music music = null;
        for (int i = 0; i < list.size(); i++) {
            music = list.get(i);
            // Stepping i back after a removal stops the next song being skipped: removing index 2
            // of 5 shifts the old index 3 down to 2.
            if (DownloadControlProxy.isDownloadedMusic(music) == false) {
                list.remove(music);
                i--;
            }
        }
        mDa_deleteAdapter.setDataList(list);
        int len = mDa_deleteAdapter.getCount();
        // Every row starts unticked after a reload.
        for (int i = 0; i < len; i++) {
            mDa_deleteAdapter.gettDataList().get(i).isChecked = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mTv_title = (TextView) findViewById(R.id.titlebar_title);
        mTv_editTitle = (TextView) findViewById(R.id.edit_title);
        mCb_selectAll = (CheckBox) findViewById(R.id.edit_delete_all);
        mLv_deleteList = (ListView) findViewById(R.id.deleteList);
        mRl_delete = (RelativeLayout) findViewById(R.id.delete_button);
        // Counts ticked rows first; with none ticked it only shows a toast, otherwise the
        // confirmation dialog opens and nothing is deleted until it answers.
        mRl_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int sum = 0;
                for (int i = 0; i < mDa_deleteAdapter.getCount(); i++) {
                    if (mDa_deleteAdapter.gettDataList().get(i).isChecked) {
                        sum++;
                    }
                }
                if (sum == 0) {
                    ToastUtil.shortShowText("没有选中内容");
                } else {
                    // 出刪除提示框
                    DialogProxy.showDialog(DialogProxy.DELETE_SONG_CONFIRM,
                            getSupportFragmentManager());
                }
            }
        });
        // Copies the select-all state onto every item and redraws; ticking or unticking single
        // rows never updates the select-all box.
        mCb_selectAll.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mCb_selectAll.isChecked()) {
                    int len = mDa_deleteAdapter.getCount();
                    for (int i = 0; i < len; i++) {
                        mDa_deleteAdapter.getItem(i).isChecked = true;
                        mDa_deleteAdapter.notifyDataSetChanged();
                    }
                } else {
                    int len = mDa_deleteAdapter.getCount();
                    for (int i = 0; i < len; i++) {
                        mDa_deleteAdapter.getItem(i).isChecked = false;
                        mDa_deleteAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Row clicks flip the item's flag and the row's checkbox together, using the holder stored
        // as the row view's tag.
        mLv_deleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeleteAdapter.ViewHolder viewHolder = (DeleteAdapter.ViewHolder)view.getTag();
                Music music = mDa_deleteAdapter.getItem(position);
                if (music != null && viewHolder != null) {
                    music.isChecked = !music.isChecked;
                    viewHolder.mCb_select.setChecked(music.isChecked);
                }
            }
        });
        mDa_deleteAdapter = new DeleteAdapter(this);
        mLv_deleteList.setAdapter(mDa_deleteAdapter);
        setTitle("删除缓存的音乐");
        setBackButton();
    }

    private void setTitle(String title) {
        if (mTv_title != null) {
            mTv_title.setText(title);
        }
    }

    private void setBackButton() {
        mBtn_back = (Button)findViewById(R.id.titlebar_back);
        if (mBtn_back != null) {
            mBtn_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    scrollToFinishActivity();
                }
            });
        }
    }

    /**
     * Runs on the main thread after the user confirms. Each ticked song is deleted and removed
     * from the adapter's list, stepping i back so the next one isn't skipped; ticked rows 0 and 1
     * are both removed at index 0. An emptied list closes the screen, otherwise the list is
     * redrawn.
     */
    public void onEventMainThread(DeleteSongConfirm.ConfirmToDeleteSongEnvent event) {
        for (int i = 0; i < mDa_deleteAdapter.getCount(); i++) {
            if (mDa_deleteAdapter.gettDataList().get(i).isChecked) {
                DownloadControlProxy.deleteSong(mDa_deleteAdapter.gettDataList().get(i));
                mDa_deleteAdapter.gettDataList().remove(i);
                i--;
            }
        }
        if (mDa_deleteAdapter.getCount() == 0) {
            scrollToFinishActivity();
        } else {
            mDa_deleteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows show song and musician name beside a checkbox bound to Music.isChecked.
     */
    class DeleteAdapter extends BaseListViewAdapter<Music> {

        public DeleteAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and cached in the tag, which the item
            // click listener also reads.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_delete_download, parent, false);
                holder.mTv_musicName = (TextView)convertView.findViewById(R.id.music_name);
                holder.mTv_musicicanName = (TextView)convertView
                        .findViewById(R.id.musician_name);
                holder.mCb_select = (CheckBox)convertView.findViewById(R.id.delete_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // A position past the end is clamped to the last item; position 5 with 5 items shows
            // item 4.
            Music music = mDataList.get(position >= mDataList.size() ? mDataList.size() - 1
                    : position);
            holder.mTv_musicName.setText(music.getMusicName());
            holder.mTv_musicicanName.setText(music.getUserName());
            holder.mCb_select.setChecked(music.isChecked);
            // The checkbox carries its Music, and the listener is set on every bind, so a recycled
            // row updates the song it currently shows.
            holder.mCb_select.setTag(music);
            holder.mCb_select.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox)v;
                    Music tempMusic = (Music)checkBox.getTag();
                    tempMusic.isChecked = checkBox.isChecked();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView mTv_musicName;
            TextView mTv_musicicanName;
            CheckBox mCb_select;
        }
    }
}
