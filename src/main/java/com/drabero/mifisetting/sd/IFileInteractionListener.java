/*
 * Callback contract between a FileViewInteractionHub and the screen that owns the list; the hub
 * shown here calls onRefreshFileList, onDataChanged and getAllFiles.
 */
package com.drabero.mifisetting.sd;

import android.content.Context;
import android.view.View;

import java.util.Collection;

/**
 * What a FileViewInteractionHub needs from the screen that shows its files.
 */
public interface IFileInteractionListener {

	boolean onOperation(int id);

	/**
	 * Returns false when the screen does not list the current category.
	 */
	boolean onRefreshFileList(String path, FileSortHelper sort);

	boolean shouldHideMenu(int menu);

	View getViewById(int id);

	Context getContext();

	/**
	 * May be called off the main thread.
	 */
	void onDataChanged();

	boolean shouldShowOperationPane();

	String getDisplayPath(String path);

	String getRealPath(String displayPath);

	boolean onNavigation(String path);

	void addSingleFile(FileInfo file);

	/**
	 * Select-all marks each returned object Selected and stores it, so returning the objects bound
	 * to the rows keeps their check marks in step.
	 */
	Collection<FileInfo> getAllFiles();

	FileInfo getItem(int pos);

	int getItemCount();

	void sortCurrentList(FileSortHelper sort);

	void onPick(FileInfo f);

	FileIconHelper getFileIconHelper();

	void runOnUiThread(Runnable r);
}
