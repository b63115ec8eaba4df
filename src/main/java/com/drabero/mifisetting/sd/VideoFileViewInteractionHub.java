/*
 * Adds only isMoveState, fixed at false; selection, mode and refresh are inherited unchanged.
 */
package com.drabero.mifisetting.sd;

/**
 * The hub of the video and music lists (VideoCursorAdapter, VideoFileListItem).
 */
public class VideoFileViewInteractionHub extends FileViewInteractionHub {

	public VideoFileViewInteractionHub(IFileInteractionListener fileViewListener) {
		super(fileViewListener);
	}

	/**
	 * Files are only uploaded from these lists, never moved or copied, so no move is ever pending.
	 */
	public boolean isMoveState() {
		return false;
	}
}
