/*
 * Backs an image browser. loadImage reads a start index from the view's intent, collects image
 * paths from a fixed external-storage directory, and hands both to the view. The index arrives as
 * a place among all directory entries and is converted to a place in the image-only list. The list
 * is never cleared, so each further loadImage call appends the paths again.
 */
package com.drabero.mifisetting.view;

import android.os.Environment;

import com.drabero.mifisetting.util.MediaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowsePresenter {
    private ImageBrowseView view;
    //下载目录
    private String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mmc2";
    private List<String> images = new ArrayList<>();
    private int position;

    public ImageBrowsePresenter(ImageBrowseView view) {
        this.view = view;
    }

    public void loadImage() {
        // Defaults to 0 when the intent has no "position" extra.
        position = view.getDataIntent().getIntExtra("position", 0);
        getDownloadFileList();
        view.setImageBrowse(images, position);
    }

    public String getPositionImage() {
        // Throws if the list is empty or position is -1.
        return images.get(position);
    }

    public List<String> getImages() {
        return images;
    }

    public void setPosition(int position) {
        this.position = position;

    }

    //    获取SD下载目录内容
    private void getDownloadFileList() {
        try {
            File file = new File(SDPath);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                // Takes the entry at the raw index before filtering. If the index is past the
                // listing, f is null and position stays unchanged.
                File f = files != null && position < files.length ? files[position] : null;
                if (files != null && files.length > 0) {
                    for (File item : files) {
                        if (MediaUtil.isImageFileType(item.getName())) {
                            images.add(item.getAbsolutePath());
                        }
                    }
                }
                // 将目录中的序号换算为图片列表中的序号
                if (f != null) {
                    // For example, entries [a.txt, b.jpg, c.png] with position 2 give f = c.png,
                    // images [b.jpg, c.png] and position 1. If f is not an image, the result is
                    // -1.
                    position = images.indexOf(f.getAbsolutePath());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
