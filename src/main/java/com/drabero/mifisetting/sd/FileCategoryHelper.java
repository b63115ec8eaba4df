/*
 * Turns a category and a sort choice into a ContentResolver query over the media store. The
 * current category and the custom extensions are held as state, but query() takes the category as
 * its argument and reads only the stored extensions, and only for Custom. sCategories lists the
 * categories that can be chosen directly; Custom is reached only through setCustomCategory.
 */
package com.drabero.mifisetting.sd;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.drabero.mifisetting.R;

/**
 * Queries the phone's media store for the files of one category. The cursor's columns are, in
 * this order, the row id, the file path, the size and the modified date (seconds), as the cursor
 * adapters read them.
 */
public class FileCategoryHelper {
	public enum FileCategory {
		All, Picture, Video, Music, Custom
	}

	public static FileCategory[] sCategories = new FileCategory[] {
			FileCategory.All, FileCategory.Picture, FileCategory.Video, FileCategory.Music
	};

	private static final String[] PROJECTION = new String[] {
			MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
			MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED
	};

	private Context mContext;
	private FileCategory mCategory = FileCategory.All;
	/**
	 * Empty until setCustomCategory runs, so a Custom query before then returns null.
	 */
	private String[] mCustomExts = new String[] {};

	public FileCategoryHelper(Context context) {
		mContext = context;
	}

	/**
	 * Makes the current category the files whose names end with one of these extensions.
	 */
	public void setCustomCategory(String[] exts) {
		mCategory = FileCategory.Custom;
		mCustomExts = exts;
	}

	public FileCategory getCurCategory() {
		return mCategory;
	}

	public void setCurCategory(FileCategory c) {
		mCategory = c;
	}

	public int getCurCategoryNameResId() {
		switch (mCategory) {
			case Picture:
				return R.string.category_picture;
			case Video:
				return R.string.category_video;
			case Music:
				return R.string.category_music;
			case Custom:
				return R.string.category_custom;
			// All, and any category without a name of its own.
			default:
				return R.string.category_all;
		}
	}

	/**
	 * Returns null when the media store cannot be read, or for a custom category without
	 * extensions.
	 */
	public Cursor query(FileCategory fc, FileSortHelper.SortMethod sort) {
		Uri uri;
		String selection = null;
		String[] args = null;
		switch (fc) {
			case Picture:
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				break;
			case Video:
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				break;
			case Music:
				uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				break;
			case Custom:
				if (mCustomExts.length == 0) {
					return null;
				}
				// The external files table, narrowed by one OR term per extension.
				uri = MediaStore.Files.getContentUri("external");
				StringBuilder sb = new StringBuilder();
				args = new String[mCustomExts.length];
				for (int i = 0; i < mCustomExts.length; i++) {
					if (i > 0) {
						sb.append(" OR ");
					}
					sb.append(MediaStore.MediaColumns.DATA).append(" LIKE ?");
					// For exts {"pdf", "txt"} this builds "_data LIKE ? OR _data LIKE ?" with args
					// "%.pdf" and "%.txt", matching any path that ends in those extensions; the
					// extensions go in as bound arguments, not into the SQL text.
					args[i] = "%." + mCustomExts[i];
				}
				selection = sb.toString();
				break;
			default:
				// All queries the whole external files table with no filter.
				uri = MediaStore.Files.getContentUri("external");
				break;
		}
		return mContext.getContentResolver().query(uri, PROJECTION, selection, args,
				buildSortOrder(sort));
	}

	private String buildSortOrder(FileSortHelper.SortMethod sort) {
		switch (sort) {
			// Size and date put the largest and newest first; type groups by MIME type, then by
			// name; name and any other choice sort by display name, ascending.
			case size:
				return MediaStore.MediaColumns.SIZE + " DESC";
			case date:
				return MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
			case type:
				return MediaStore.MediaColumns.MIME_TYPE + ", " + MediaStore.MediaColumns.DISPLAY_NAME;
			default:
				return MediaStore.MediaColumns.DISPLAY_NAME;
		}
	}
}
