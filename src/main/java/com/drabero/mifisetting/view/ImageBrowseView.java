/*
 * Lets the presenter read the launch intent and push image paths with the start index.
 */
package com.drabero.mifisetting.view;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface ImageBrowseView {

    void setImageBrowse(List<String> images, int position);

    Intent getDataIntent();

    public Context getMyContext();
}
