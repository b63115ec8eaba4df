/*
 * Fills one video list row from a FileInfo and handles taps on its checkbox area.
 * setupFileListItemInfo sets the checkbox state, the texts and the icon, and stores the FileInfo
 * as the checkbox tag. FileItemOnClickListener later reads that tag back and flips the selection
 * through the interaction hub.
 */
package com.drabero.mifisetting.sd;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.util.FileUtil;

public class VideoFileListItem {
	public static void setupFileListItemInfo(Context context, View view, FileInfo fileInfo, FileIconHelper iconLoader,VideoFileViewInteractionHub fileViewInteractionHub) {
		// In move state the selection flag is taken from the hub by path, overriding whatever the
		// FileInfo held.
		if (fileViewInteractionHub.isMoveState()) {
			fileInfo.Selected = fileViewInteractionHub.isFileSelected(fileInfo.filePath);
		}
		ImageView lFileCheckBox = (ImageView) view.findViewById(R.id.file_checkbox);
		// Pick mode hides the checkbox and skips setting its tag and the row's selected state.
		if (fileViewInteractionHub.getMode() == VideoFileViewInteractionHub.Mode.Pick) {
			lFileCheckBox.setVisibility(View.GONE);
		}
		else {
			lFileCheckBox.setVisibility(  fileViewInteractionHub.canShowCheckBox()
					? View.VISIBLE : View.GONE);
			lFileCheckBox.setImageResource(fileInfo.Selected
					? R.drawable.btn_check_on_holo_light
					: R.drawable.btn_check_off_holo_light);
			lFileCheckBox.setTag(fileInfo);
			view.setSelected(fileInfo.Selected);
		}
		FileUtil.setText(view, R.id.file_name, fileInfo.fileName);
		// Directories show their item count in brackets, for example "(5)", and no size; files
		// show no count.
		FileUtil.setText(view, R.id.file_count, fileInfo.IsDir
				? "(" + fileInfo.Count + ")" : "");
		FileUtil.setText(view, R.id.modified_time,
				FileUtil.formatDateString(context, fileInfo.ModifiedDate));
		String desc = fileInfo.IsDir ? ""
				: FileUtil.convertStorage(fileInfo.fileSize);

		FileUtil.setText(view, R.id.file_size,
				desc);
		ImageView lFileImage = (ImageView) view.findViewById(R.id.file_image);
		ImageView lFileImageFrame = (ImageView) view.findViewById(R.id.file_image_frame);
		// Without an icon loader both image views are left as they are.
		if (iconLoader != null) {
			if (fileInfo.IsDir) {
				lFileImageFrame.setVisibility(View.GONE);
				lFileImage.setImageResource(R.drawable.folder);
			}
			else
				iconLoader.setIcon(fileInfo, lFileImage,
						lFileImageFrame);
		}
	}

	public static class FileItemOnClickListener implements View.OnClickListener {
		private Context mContext;
		private VideoFileViewInteractionHub mFileViewInteractionHub;
		
		public FileItemOnClickListener(Context context, VideoFileViewInteractionHub fileViewInteractionHub) {
			mContext = context;
			mFileViewInteractionHub = fileViewInteractionHub;
		}
		@Override
		public void onClick(View v) {
			ImageView lFileCheckBox = (ImageView) v.findViewById(R.id.file_checkbox);
			FileInfo lFileInfo = (FileInfo) lFileCheckBox.getTag();
			// Toggled before asking the hub, so onCheckItem sees the new state.
			lFileInfo.Selected = !lFileInfo.Selected;
			if (mFileViewInteractionHub.onCheckItem(lFileInfo, v)) {
				lFileCheckBox.setImageResource(lFileInfo.Selected
						? R.drawable.btn_check_on_holo_light
						: R.drawable.btn_check_off_holo_light);
			}
			else {
				// the hub rejected the change, so undo the toggle
				lFileInfo.Selected = !lFileInfo.Selected;
			}
		}
	}
}
