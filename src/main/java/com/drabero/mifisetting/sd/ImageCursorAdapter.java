/*
 * Binds image rows from a media store cursor to grid cells. Each position's FileInfo is built from
 * the file on disk and cached until changeCursor. bindView asks the hub whether the path is
 * selected, draws the check box and hands the image view to FileIconHelper. A tap flips the row's
 * FileInfo and reports it to the hub, and getAllFiles fills the cache for every position so that
 * select-all can mark them all.
 */
package com.drabero.mifisetting.sd;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.util.FileUtil;

import java.util.Collection;
import java.util.HashMap;

/**
 * Grid adapter over an image cursor whose columns are read by index: 0 database id, 1 file path, 2
 * size, 3 modified date. FileInfo objects are cached by cursor position. A tap on a cell toggles
 * its check box through the hub.
 */
public class ImageCursorAdapter extends CursorAdapter {
	/**
	 * Keyed by cursor position; holds only files that exist on disk.
	 */
	private HashMap<Integer, FileInfo> mFileNameList = new HashMap<Integer, FileInfo>();
	private final LayoutInflater mFactory;
	private FileViewInteractionHub mFileViewInteractionHub;
	private FileIconHelper mFileIcon;

	public ImageCursorAdapter(Context context, Cursor c, FileViewInteractionHub fileViewInteractionHub) {
		// New data arrives only through changeCursor, never by requery.
		super(context, c, false);
		mFactory = LayoutInflater.from(context);
		mFileViewInteractionHub = fileViewInteractionHub;
		mFileIcon = new FileIconHelper(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Fallback read straight from the row when the file itself cannot be read.
		FileInfo lFileInfo = this.getFileItem(cursor.getPosition());
		// The fallback object is not cached, so it is rebuilt on every bind.
		if (lFileInfo == null) {
			lFileInfo = new FileInfo();
			lFileInfo.dbId = cursor.getLong(0);
			lFileInfo.filePath = cursor.getString(1);
			lFileInfo.fileName = FileUtil.getNameFromFilepath(lFileInfo.filePath);
			lFileInfo.fileSize = cursor.getLong(2);
		}
		// The cache is rebuilt when the cursor changes, so the check state comes from the hub.
		lFileInfo.Selected = mFileViewInteractionHub.isFileSelected(lFileInfo.filePath);

		ImageView lFileCheckBox = (ImageView) view.findViewById(R.id.file_checkbox);
		lFileCheckBox.setVisibility(mFileViewInteractionHub.canShowCheckBox()
				? View.VISIBLE : View.GONE);
		lFileCheckBox.setImageResource(lFileInfo.Selected
				? R.drawable.btn_check_on_holo_light
				: R.drawable.btn_check_off_holo_light);
		// The tag carries this row's FileInfo to mCheckListener.
		lFileCheckBox.setTag(lFileInfo);
		view.setSelected(lFileInfo.Selected);

		// A null frame means no frame view is shown or hidden.
		mFileIcon.setIcon(lFileInfo, (ImageView) view.findViewById(R.id.file_image), null);
		view.setOnClickListener(mCheckListener);
	}

	private View.OnClickListener mCheckListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// In Pick mode a tap does nothing.
			if (!mFileViewInteractionHub.canShowCheckBox()) {
				return;
			}
			ImageView lFileCheckBox = (ImageView) v.findViewById(R.id.file_checkbox);
			FileInfo lFileInfo = (FileInfo) lFileCheckBox.getTag();
			// Toggled before the hub is asked, so the hub sees the requested state.
			lFileInfo.Selected = !lFileInfo.Selected;
			if (mFileViewInteractionHub.onCheckItem(lFileInfo, v)) {
				lFileCheckBox.setImageResource(lFileInfo.Selected
						? R.drawable.btn_check_on_holo_light
						: R.drawable.btn_check_off_holo_light);
				v.setSelected(lFileInfo.Selected);
			} else {
				// Undone when the hub refuses, leaving the icon as it was.
				lFileInfo.Selected = !lFileInfo.Selected;
			}
		}
	};

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mFactory.inflate(R.layout.image_item, parent, false);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Cache keys are positions in the old cursor.
		mFileNameList.clear();
		super.changeCursor(cursor);
	}

	public Collection<FileInfo> getAllFiles() {
		// Fast path when every position is cached. A position whose file is missing is never
		// cached, which keeps the map smaller than the count, so every call then walks the cursor
		// again.
		if (mFileNameList.size() == this.getCount()) {
			return mFileNameList.values();
		}

		Cursor c = this.getCursor();
		// This walk moves the cursor, and the map's values come back in hash order, not in cursor
		// order.
		if (c.moveToFirst()) {
			do {
				Integer objId = c.getPosition();
				if (mFileNameList.containsKey(objId))
					continue;

				FileInfo lFileInfo = getFileInfo(c);
				if (lFileInfo != null) {
					// GetFileInfo leaves dbId unset, so it is copied from column 0.
					lFileInfo.dbId = c.getLong(0);
					mFileNameList.put(objId, lFileInfo);
				}
			} while (c.moveToNext());
		}
		return mFileNameList.values();
	}

	public FileInfo getFileItem(int pos) {
		Integer objId = Integer.valueOf(pos);
		if (mFileNameList.containsKey(objId))
			return mFileNameList.get(objId);
		// getItem moves the cursor to pos and returns it.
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
		// An absent or empty cursor gives null, the same as a file that does not exist.
		if (c == null || c.getCount() == 0) {
			return null;
		}
		return FileUtil.GetFileInfo(c.getString(1));
	}
}
