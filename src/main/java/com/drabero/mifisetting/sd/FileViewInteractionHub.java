/*
 * Sits between a file list's adapter and its screen. The adapter asks whether rows are selected
 * and reports check toggles, and the hub forwards refreshes and data changes to the
 * IFileInteractionListener given at construction. The selection holds the FileInfo objects that
 * were last checked, and lookups compare their paths, so a rebuilt object for the same file still
 * counts as selected.
 */
package com.drabero.mifisetting.sd;

import android.view.View;

import java.util.ArrayList;

/**
 * Keeps the state of one file list (mode, paths, sort order) and its selection, and asks the
 * listener to refresh it. The selection is matched by file path, because the adapters build new
 * FileInfo objects each time their cursor changes.
 */
public class FileViewInteractionHub {
	public enum Mode {
		View, Pick
	}

	private IFileInteractionListener mFileViewListener;
	/**
	 * May hold objects that the adapters have since replaced; only their paths are compared.
	 */
	private ArrayList<FileInfo> mCheckedFileNameList = new ArrayList<FileInfo>();
	private FileSortHelper mFileSortHelper;
	private Mode mCurrentMode = Mode.View;
	private String mCurrentPath;
	private String mRoot;

	public FileViewInteractionHub(IFileInteractionListener fileViewListener) {
		mFileViewListener = fileViewListener;
		mFileSortHelper = new FileSortHelper();
	}

	public void setMode(Mode m) {
		mCurrentMode = m;
	}

	public Mode getMode() {
		return mCurrentMode;
	}

	public String getCurrentPath() {
		return mCurrentPath;
	}

	public void setCurrentPath(String path) {
		mCurrentPath = path;
	}

	public String getRootPath() {
		return mRoot;
	}

	public void setRootPath(String path) {
		mRoot = path;
	}

	/**
	 * The path may still be null here; the listener lists by category, not by path. When the
	 * listener does not list the current category, the list stays as it is.
	 */
	public void refreshFileList() {
		mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper);
	}

	/**
	 * A category list has no parent folder to go back to, so Back is never consumed here.
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * This hub opens no context menu on its rows, so there is no item to add to the selection.
	 */
	public void addContextMenuSelectedItem() {
	}

	/**
	 * The live selection; it only changes through the check box, select-all and clearSelection.
	 */
	public ArrayList<FileInfo> getSelectedFileList() {
		return mCheckedFileNameList;
	}

	public void clearSelection() {
		for (FileInfo f : mCheckedFileNameList) {
			// Clears the flag on the stored objects too, for rows still bound to them.
			f.Selected = false;
		}
		mCheckedFileNameList.clear();
		mFileViewListener.onDataChanged();
	}

	public void onOperationSelectAll(boolean select) {
		if (!select) {
			clearSelection();
			return;
		}
		// Emptied first, so files that were already checked are not added twice.
		mCheckedFileNameList.clear();
		for (FileInfo f : mFileViewListener.getAllFiles()) {
			f.Selected = true;
			mCheckedFileNameList.add(f);
		}
		mFileViewListener.onDataChanged();
	}

	public boolean canShowCheckBox() {
		// Pick mode hides the check boxes, and the adapters ignore taps then.
		return mCurrentMode == Mode.View;
	}

	public boolean isFileSelected(String filePath) {
		return indexOfSelected(filePath) >= 0;
	}

	/**
	 * f.Selected has already been toggled by the row; the selection follows it.
	 */
	public boolean onCheckItem(FileInfo f, View v) {
		int index = indexOfSelected(f.filePath);
		if (f.Selected) {
			if (index < 0) {
				mCheckedFileNameList.add(f);
			} else {
				// Swaps in the row's current object for the same path.
				mCheckedFileNameList.set(index, f);
			}
		} else if (index >= 0) {
			mCheckedFileNameList.remove(index);
		}
		return true;
	}

	private int indexOfSelected(String filePath) {
		for (int i = 0; i < mCheckedFileNameList.size(); i++) {
			String path = mCheckedFileNameList.get(i).filePath;
			// Entries without a path never match, and a null filePath matches nothing.
			if (path != null && path.equals(filePath)) {
				return i;
			}
		}
		return -1;
	}
}
