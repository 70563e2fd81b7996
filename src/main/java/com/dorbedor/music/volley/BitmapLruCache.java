/*
 * Two-level image cache for Volley's ImageLoader. Lookups try an in-memory LRU sized in bitmap
 * bytes, then a disk LRU keyed by the SHA-1 hex of the request key, and stores write to both
 * levels. The disk level is opened by an AsyncTask started from the constructor. Until that task
 * finishes, or if the cache directory has no more than 100 MB free, mDiskLruCache stays null and
 * only memory is used. Disk entries are written as JPEG at quality 100 and decoded with
 * BitmapFactory; disk I/O errors are swallowed, so a failed read counts as a miss.
 */
package com.dorbedor.music.volley;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build.VERSION_CODES;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.disklrucache.DiskLruCache;
import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.util.SDCardUtil;
import com.dorbedor.music.util.VersionUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BitmapLruCache implements ImageLoader.ImageCache {

    /**
     * The disk cache is opened with one value per entry, and that value sits at this index.
     */
    private static final int DISK_CACHE_INDEX = 0;
    /**
     * 104,857,600 bytes; also the free-space threshold that decides whether the disk cache is
     * opened at all.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 100;// 100M
    private DiskLruCache mDiskLruCache;
    private final Object mDiskCacheLock = new Object();
    private LruCache<String, Bitmap> mLruCache;

    public BitmapLruCache(int maxSize) {
        // maxSize is in bytes (VolleyQueue), so each entry counts its bitmap's bytes
        mLruCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        // Opening the disk journal touches the file system, so it runs off the calling thread;
        // gets and puts made before it finishes skip the disk level.
        new InitDiskCacheTask().execute();
    }

    @Override
    public Bitmap getBitmap(String key) {
        // A disk hit is returned as is and is not put into the memory cache here.
        Bitmap data = getBitmapFromMemCache(key);
        if (data == null) {
            data = getBitmapFromDiskCache(key);
        }
        return data;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        addBitmapToCache(key, bitmap);
    }

    private Bitmap getBitmapFromMemCache(String key) {
        return mLruCache.get(key);
    }

    private Bitmap getBitmapFromDiskCache(String key) {
        if (mDiskLruCache != null) {// sd卡充足
            InputStream inputStream = null;
            try {
                // get returns null when no committed entry exists for the hashed key, which falls
                // through to a miss.
                final DiskLruCache.Snapshot mSnapshot = mDiskLruCache
                        .get(hashKeyForDisk(key));
                if (mSnapshot != null) {
                    inputStream = mSnapshot.getInputStream(DISK_CACHE_INDEX);
                    if (inputStream != null) {
                        final Bitmap bitmap = BitmapFactory
                                .decodeStream(inputStream);
                        if (bitmap != null) {
                            return bitmap;
                        }
                    }
                }
            } catch (final IOException e) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Synchronized on this cache, so puts run one at a time; an existing key is never overwritten
     * at either level.
     */
    private synchronized void addBitmapToCache(String data, Bitmap bitmap) {
        if (data == null || bitmap == null) {
            return;
        }
        if (mLruCache != null) {
            // Add to memory cache
            if (mLruCache.get(data) == null) {
                mLruCache.put(data, bitmap);
            }
        }

        // Also add to disk cache
        if (mDiskLruCache != null) {
            final String key = hashKeyForDisk(data);
            OutputStream out = null;
            try {
                DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                // Only a missing entry is written; edit returns null while another edit of the
                // same key is open, and then nothing is stored.
                if (snapshot == null) {
                    final DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                    if (editor != null) {
                        out = editor.newOutputStream(DISK_CACHE_INDEX);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                        editor.commit();
                    }
                } else {
                    // Closing the snapshot releases the streams it opened for the existing entry.
                    snapshot.close();
                }
            } catch (final IOException e) {
            }
        }
    }

    /**
     * Turns any key, such as a full URL, into a fixed 40-character lowercase hex name usable as a
     * disk cache key. If SHA-1 is unavailable, it falls back to the decimal String hashCode, which
     * is shorter and can collide between keys.
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (final NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF widens the signed byte to 0–255, so byte -1 becomes "ff" rather
            // than "ffffffff". A one-digit value such as 0x0a gives "a" and gets a leading '0', so
            // every byte takes exactly two characters.
            final String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static File getDiskCacheDir(Context context) {
        // Uses the external cache directory while external storage is mounted, and the internal
        // one otherwise.
        return Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState()) ? SDCardUtil
                .getExternalCacheDir(context) : SDCardUtil
                .getCacheDir(context);
    }

    @TargetApi(VERSION_CODES.GINGERBREAD)
    public static long getUsableSpace(File cacheDir) {
        // Before Gingerbread, free bytes are computed as block size times available blocks. The
        // long casts keep a product such as 4096 × 1,000,000 from overflowing int.
        if (VersionUtil.hasGingerbread()) {
            return cacheDir.getUsableSpace();
        }
        final StatFs stats = new StatFs(cacheDir.getPath());
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }

    class InitDiskCacheTask extends AsyncTask<File, Void, Void> {
        @Override
        protected Void doInBackground(File... params) {
            synchronized (mDiskCacheLock) {
                final File cacheDir = getDiskCacheDir(DorbedorApplication
                        .getContext());
                try {
                    // Free space must strictly exceed the 100 MB maximum; otherwise the disk level
                    // is never opened for this instance.
                    if (getUsableSpace(cacheDir) > DISK_CACHE_SIZE) {
                        mDiskLruCache = DiskLruCache.open(cacheDir, 1, 1,
                                DISK_CACHE_SIZE);
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so any thread waiting on mDiskCacheLock is released even when
                    // open fails or is skipped.
                    mDiskCacheLock.notifyAll();
                }
            }
            return null;
        }
    }
}
