/*
 * Fills list image views with thumbnails. setIcon tags the view with the file path, then either
 * serves a cached bitmap at once or shows the default icon and, for image or video names, queues
 * work on the shared pool. The worker decodes the file, stores the bitmap in the LruCache and
 * posts back to the main looper, where the tag check drops any result meant for a view that has
 * since been bound to another file.
 */
package com.drabero.mifisetting.sd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.util.MediaUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a file's thumbnail: images are decoded from the file at a small sample size, videos get a
 * frame. Thumbnails are made on worker threads and kept in a memory cache; until one is ready, and
 * for other files, the default file icon is shown and the frame is hidden.
 */
public class FileIconHelper {
	/**
	 * Shared by every helper, so the lists of all tabs decode on the same two threads.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

	private final int mThumbnailSize;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * The budget is one sixteenth of the heap's maximum, counted in bytes by sizeOf: a 64 MB heap
	 * allows about 4 MB of thumbnails before the least recently used ones are evicted.
	 */
	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public FileIconHelper(Context context) {
		// 96 dp in pixels; at density 2.0 this is 192.
		mThumbnailSize = (int) (96 * context.getResources().getDisplayMetrics().density);
	}

	public void setIcon(final FileInfo fileInfo, final ImageView fileImage, final ImageView fileImageFrame) {
		final String path = fileInfo.filePath;
		// The view may be recycled for another file before the thumbnail is ready; the tag tells
		// which file it shows now.
		fileImage.setTag(path);
		Bitmap cached = path == null ? null : mCache.get(path);
		if (cached != null) {
			showThumbnail(fileImage, fileImageFrame, cached);
			return;
		}
		fileImage.setImageResource(R.drawable.file_icon_default);
		if (fileImageFrame != null) {
			fileImageFrame.setVisibility(View.GONE);
		}
		// Other files keep the default icon and never reach the pool.
		if (path == null || !(MediaUtil.isImageFileType(path) || MediaUtil.isVideoFileType(path))) {
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = MediaUtil.isImageFileType(path)
						? decodeImage(path) : ThumbnailUtils.createVideoThumbnail(path,
						MediaStore.Images.Thumbnails.MINI_KIND);
				if (bitmap == null) {
					return;
				}
				// Cached before the post, so the bitmap is reused later even when this view has
				// moved on.
				mCache.put(path, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(fileImage.getTag())) {
							showThumbnail(fileImage, fileImageFrame, bitmap);
						}
					}
				});
			}
		});
	}

	private void showThumbnail(ImageView fileImage, ImageView fileImageFrame, Bitmap bitmap) {
		fileImage.setImageBitmap(bitmap);
		if (fileImageFrame != null) {
			fileImageFrame.setVisibility(View.VISIBLE);
		}
	}

	private Bitmap decodeImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while both halved sides still reach the thumbnail size. A 4000x3000
		// photo with size 192 goes 1, 2, 4, 8 and stops at 8, since 3000/16 is 187; it then
		// decodes to about 500x375.
		while (options.outWidth / (sample * 2) >= mThumbnailSize
				&& options.outHeight / (sample * 2) >= mThumbnailSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
