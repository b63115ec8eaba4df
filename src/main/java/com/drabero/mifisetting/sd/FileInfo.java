/*
 * Plain holder whose public fields are written directly by FileUtil.GetFileInfo and by the cursor
 * adapters; nothing here checks them.
 */
package com.drabero.mifisetting.sd;

/**
 * One local file as the upload lists show it. ModifiedDate is in milliseconds when it comes from
 * FileUtil.GetFileInfo.
 */
public class FileInfo {
	public long dbId;
	public String filePath;
	public String fileName;
	public long fileSize;
	public long ModifiedDate;
	public boolean Selected;
	public boolean IsDir;
	/**
	 * Number of entries when this is a directory, else 0.
	 */
	public int Count;
}
