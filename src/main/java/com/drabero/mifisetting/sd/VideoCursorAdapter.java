/*
 * Maps rows of a video query cursor to list item views and caches one FileInfo per cursor
 * position. Column 0 is read as the database id, column 1 as the file path, and columns 2 and 3 as
 * size and modified time. bindView asks getFileItem for a cached entry and builds one straight
 * from the row only when that lookup yields null. getAllFiles fills the same cache for every row.
 * changeCursor empties it, because cached positions belong to the previous cursor.
 */
package com.drabero.mifisetting.sd;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.util.FileUtil;

import java.util.Collection;
import java.util.HashMap;

public class VideoCursorAdapter extends CursorAdapter {
	/**
	 * Cache keyed by cursor position, shared by bindView, getAllFiles and getFileItem.
	 */
	private HashMap<Integer, FileInfo> mFileNameList = new HashMap<Integer, FileInfo>();
	private final LayoutInflater mFactory;
	private VideoFileViewInteractionHub mFileViewInteractionHub;
	private FileIconHelper mFileIcon;
	private Context mContext;

	public VideoCursorAdapter(Context context, Cursor c,VideoFileViewInteractionHub fileViewInteractionHub,FileIconHelper fileIcon) {
		super(context, c, false);
		mFactory = LayoutInflater.from(context);
		mFileViewInteractionHub = fileViewInteractionHub;
		this.mFileIcon = fileIcon;
		mContext = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		FileInfo lFileInfo = this.getFileItem(cursor.getPosition());
		// Fallback when FileUtil.GetFileInfo gave null: values come from the row itself, and this
		// object is not stored in the cache.
		if (lFileInfo == null) {
			lFileInfo = new FileInfo();
			lFileInfo.dbId = cursor.getLong(0);
			lFileInfo.filePath = cursor.getString(1);
			lFileInfo.fileName = FileUtil.getNameFromFilepath(lFileInfo.filePath);
			lFileInfo.fileSize = cursor.getLong(2);
			lFileInfo.ModifiedDate = cursor.getLong(3);
		}
		VideoFileListItem.setupFileListItemInfo(mContext, view, lFileInfo, mFileIcon,mFileViewInteractionHub);
		View checkBox = view.findViewById(R.id.category_file_checkbox_area);
		// The click listener reads the FileInfo that setupFileListItemInfo stored as the checkbox
		// tag, so it must be set after that call.
		checkBox.setOnClickListener(new VideoFileListItem.FileItemOnClickListener(mContext, mFileViewInteractionHub));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mFactory.inflate(R.layout.video_browser_item, parent, false);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Cleared before the swap so no entry keyed by an old position can be served for the new
		// cursor.
		mFileNameList.clear();
		super.changeCursor(cursor);
	}

	public Collection<FileInfo> getAllFiles() {
		// When every position is already cached, the cursor is not walked at all.
		if (mFileNameList.size() == this.getCount()) {
			return mFileNameList.values();
		}

		Cursor c = this.getCursor();
		// Walking the cursor moves its position, so callers should not rely on where it pointed
		// before.
		if (c.moveToFirst()) {
			do {
				Integer objId = c.getPosition();
				if (mFileNameList.containsKey(objId))
					continue;

				FileInfo lFileInfo = getFileInfo(c);
				if (lFileInfo != null) {
					mFileNameList.put(objId, lFileInfo);
				}
			} while (c.moveToNext());
		}
		return mFileNameList.values();
	}

	/**
	 * Returns the cached entry for pos, or moves the cursor there via getItem, builds the entry
	 * from the path and stores it; returns null when no entry can be built.
	 */
	public FileInfo getFileItem(int pos) {
		Integer objId = Integer.valueOf(pos);
		if (mFileNameList.containsKey(objId))
			return mFileNameList.get(objId);
		Cursor cursor = (Cursor) this.getItem(pos);
		FileInfo lFileInfo = getFileInfo(cursor);
		if (lFileInfo == null) {
			return null;
		}
		lFileInfo.dbId = cursor.getLong(0);
		mFileNameList.put(objId, lFileInfo);
		return lFileInfo;
	}

	private FileInfo getFileInfo(final Cursor c) {
		// Null for a missing or empty cursor, so callers must check the result.
		if (c == null || c.getCount() == 0) {
			return null;
		}
		String filePath = c.getString(1);
		return FileUtil.GetFileInfo(filePath);
	}
}
