/*
 * Reuses the whole video tab for the music category given to the constructor. Only the content
 * type sent with each uploaded file changes.
 */
package com.drabero.mifisetting.fragment;

import android.annotation.SuppressLint;

import com.drabero.mifisetting.sd.FileCategoryHelper;

/**
 * The music upload tab: the video tab's list and upload over the phone's audio files.
 */
@SuppressLint("ValidFragment")
public class FileFragmentMusic extends FileFragmentVideo {

    /**
     * The empty constructor lets the system recreate the fragment. The category then stays unset.
     */
    public FileFragmentMusic() {

    }

    public FileFragmentMusic(FileCategoryHelper.FileCategory category) {
        super(category);
    }

    @Override
    protected String getUploadContentType() {
        return "audio/mpeg";
    }
}
