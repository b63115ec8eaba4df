/*
 * Browses the device's remote file tree, starting at "/mmc2", and downloads the selected entries.
 * Each folder is a FileListFragment placed in R.id.frameLayout. Opening a "document" entry
 * replaces the fragment and pushes a back-stack entry named after the new path, and
 * onBackStackChanged reads that name back into mPath. The download button maps the adapter's
 * selected positions to DownloadFileInfo items, stores their count in total and hands them to
 * FileRequest. "progress" callbacks update the loading dialog on the UI thread, while "download"
 * results and errors go through myHandler, which compares the reported error count with total to
 * pick the toast.
 */
package com.drabero.mifisetting.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.fragment.FileListFragment;
import com.drabero.mifisetting.model.DownloadFileInfo;
import com.drabero.mifisetting.network.FileRequest;
import com.drabero.mifisetting.sd.FileSortHelper;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.view.LoadingProgress;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity implements View.OnClickListener,
        FileListFragment.Callbacks,
        FragmentManager.OnBackStackChangedListener {

    /**
     * Owns the folder fragments; its back stack holds one entry for each folder opened below the
     * root.
     */
    private FragmentManager mFragmentManager;

    /**
     * Path of the folder on screen. It is saved across recreation under PATH and rebuilt from the
     * back stack on every change.
     */
    private String mPath;

    /**
     * invalidateOptionsMenu exists only from API 11 (Honeycomb), so onBackStackChanged calls it
     * only when this is true.
     */
    private static final boolean HAS_ACTIONBAR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    private final static int MSG_DOWNLOAD_SUCCESS = 100;
    private final static int MSG_DOWNLOAD_FAILURE = 101;

    private TextView selectAll = null;

    public static final String PATH = "path";

    LoadingProgress loadingProgress;

    /**
     * Number of files in the current download. It is set before the request starts and used to
     * turn error counts into success counts.
     */
    int total;

    /**
     * In both cases obj carries the error count as text, so Integer.valueOf needs it to be a
     * decimal number.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            ProgerssUtil.dismissProgress();
            switch (msg.what) {
                case MSG_DOWNLOAD_SUCCESS:
                    // Clears the selection and resets the select-all label once a download reports
                    // back.
                    selectAll(false);
                    int errorCount = Integer.valueOf(msg.obj.toString());
                    // Example: total 5 with errorCount 2 shows 3 succeeded and 2 failed.
                    if (errorCount == 0) {
                        ScreenUtils.showToast(DownloadActivity.this, getString(R.string.download_success));
                    } else {
                        ScreenUtils.showToast(
                                DownloadActivity.this,
                                getString(R.string.download_success_and_error, total - errorCount, errorCount));
                    }
                    break;
                case MSG_DOWNLOAD_FAILURE:
                    int errorTotal = Integer.valueOf(msg.obj.toString());
                    // The download counts as a full failure only when the error count equals
                    // total. Otherwise it is a partial success; for example, total 4 with
                    // errorTotal 1 shows 3 and 1.
                    if (total == errorTotal) {
                        ScreenUtils.showToast(DownloadActivity.this, getString(R.string.download_error));
                    } else {
                        ScreenUtils.showToast(
                                DownloadActivity.this,
                                getString(R.string.download_success_and_error, total - errorTotal, errorTotal));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        mFragmentManager = getSupportFragmentManager();
        mFragmentManager.addOnBackStackChangedListener(this);

        findViewById(R.id.back).setOnClickListener(this);

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.tab_download));
        findViewById(R.id.right_menu).setVisibility(View.GONE);

        selectAll = (TextView) findViewById(R.id.file_select_all);
        selectAll.setOnClickListener(this);

        findViewById(R.id.file_download).setOnClickListener(this);

        // On first creation the root fragment is added. After recreation the fragment manager
        // restores the fragments itself, so only the path is read back; adding again would stack a
        // second fragment.
        if (savedInstanceState == null) {
            mPath = "/mmc2";
            addFragment();
        } else {
            mPath = savedInstanceState.getString(PATH);
        }

        setTitle(mPath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PATH, mPath);
    }

    @Override
    public void onBussinessSuccess(String serviceTag, final Object responseObj) {
        super.onBussinessSuccess(serviceTag, responseObj);
        // A download result is posted to myHandler with the raw response as its error count.
        if (serviceTag.equalsIgnoreCase("download")) {
            ProgerssUtil.dismissProgress();
            myHandler.sendMessage(myHandler.obtainMessage(MSG_DOWNLOAD_SUCCESS, responseObj));
        } else if ("progress".equals(serviceTag)) {
            Log.d("logo", "loadingProgress:" + loadingProgress);
            if (loadingProgress != null) {
                // The dialog text is changed on the UI thread because this callback may arrive on
                // another thread.
                this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // index counts down. With total 5, index 5 shows "5/1" and index 1 shows
                        // "5/5", which continues from the initial "5/1".
                        int index = Integer.valueOf(responseObj.toString());
                        Log.d("logo", "loadingProgress index:" + index);
                        loadingProgress.setTextView(
                                getString(
                                        R.string.downloading,
                                        total + "/" + (total - index + 1)));
                    }
                });
            }
        }
    }

    @Override
    public void onBussinessError(String tag, String text) {
        super.onBussinessError(tag, text);
        // Errors under other tags are ignored; the error text is passed on as the failed-file
        // count.
        if (tag.equalsIgnoreCase("download")) {
            ProgerssUtil.dismissProgress();
            myHandler.sendMessage(myHandler.obtainMessage(MSG_DOWNLOAD_FAILURE, text));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.file_select_all:
                selectAll(true);
                break;
            case R.id.file_download: {
                // Only the fragment on screen supplies the selection and the folder path for the
                // download.
                FileListFragment fragment = getFileListFragment();
                if (fragment == null) {
                    return;
                }
                // Selected entries are positions stored as strings; they are parsed back to index
                // into the adapter's item list.
                ArrayList<String> selectedList = fragment.mAdapter.getSelectedList();
                if (selectedList.isEmpty()) {
                    ScreenUtils.showToast(this, getString(R.string.not_select_file));
                    return;
                }
                ArrayList<DownloadFileInfo> downloadList = new ArrayList<DownloadFileInfo>();
                List<DownloadFileInfo> items = fragment.mAdapter.getItemList();
                for (int i = 0; i < selectedList.size(); i++) {
                    downloadList.add(items.get(Integer.valueOf(selectedList.get(i))));
                }
                Log.v("logo", "selectedList.size():" + downloadList.size());
                // total must be set before the dialog and the request start, since both progress
                // and result handling read it.
                total = downloadList.size();
                loadingProgress = ProgerssUtil.showProgress(this,
                        getString(R.string.downloading, total + "/1"), false);
                new FileRequest().download(downloadList, fragment.mPath, this);
                break;
            }
        }
    }

    /**
     * With show true, the method toggles between selecting all and clearing all, based on the
     * current label. With show false, it always clears the selection and resets the label.
     */
    private void selectAll(boolean show) {
        FileListFragment fragment = getFileListFragment();
        if (fragment == null) {
            return;
        }
        if (selectAll.getText().equals(getString(R.string.tab_all_select_files)) && show) {
            fragment.mAdapter.setSelectedUnSelectedAll(true);
            selectAll.setText(getString(R.string.tab_cancel_selected));
        } else {
            fragment.mAdapter.setSelectedUnSelectedAll(false);
            selectAll.setText(getString(R.string.tab_all_select_files));
        }
    }

    /**
     * Relies on the visible fragment sitting at the index equal to the back-stack count. With no
     * entries that is index 0, the root fragment added in addFragment.
     */
    public FileListFragment getFileListFragment() {
        int index = mFragmentManager.getBackStackEntryCount();
        List<Fragment> list = mFragmentManager.getFragments();
        return (FileListFragment) list.get(index);
    }

    /**
     * Added without a back-stack entry, so it is the root that back navigation returns to.
     */
    private void addFragment() {
        FileListFragment fileList = FileListFragment.newInstance(mPath);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(R.id.frameLayout, fileList).commit();
    }

    /**
     * The path is used as the back-stack entry name, so onBackStackChanged can restore mPath when
     * the user goes back.
     */
    private void replaceFragment(String path) {
        Log.i("logo", "replaceFragment path:" + path);
        mPath = path;
        FileListFragment fileList = FileListFragment.newInstance(mPath);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayout, fileList);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(mPath);
        transaction.commit();
    }

    /**
     * A newly shown folder starts with nothing selected, so the select-all label is reset. With no
     * entries left, the path falls back to the root "/mmc2".
     */
    public void onBackStackChanged() {
        selectAll.setText(getString(R.string.tab_all_select_files));
        int backStackEntryCount = mFragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            mPath = mFragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
        } else {
            mPath = "/mmc2";
        }
        setTitle(mPath);
        if (HAS_ACTIONBAR) {
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onFileSelected(DownloadFileInfo fileInfo) {
        Log.i("logo", "DownloadActivity onFileSelected");
        if (fileInfo != null) {
            // Only entries with attribute "document" open as folders; other entries do nothing
            // here. Example: "/mmc2" and "Music" give "/mmc2/Music".
            if (fileInfo.getAttribute().equalsIgnoreCase("document")) {
                selectAll(false);
                replaceFragment(mPath + "/" + fileInfo.getFileName());
            }
        } else {
            Toast.makeText(this, R.string.error_selecting_file, Toast.LENGTH_SHORT).show();
        }
    }
}
