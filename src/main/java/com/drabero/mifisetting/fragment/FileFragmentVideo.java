/*
 * Lists one media category from the phone in a cursor-backed list and uploads the checked files.
 * The category is applied in onCreateView through onCategorySelected. The
 * VideoFileViewInteractionHub keeps the current path and the selection, and calls back through
 * IFileInteractionListener. Its onRefreshFileList call queries FileCategoryHelper and swaps the
 * adapter's cursor. Storage broadcasts go through the one-second debounce in notifyFileChanged,
 * then to the handler on the main thread, and then to updateUI. updateUI shows either the list or
 * the no-card page. On upload, a copy of the selection goes to FileRequest. Its progress and final
 * callbacks update a dialog, and the handler ends the upload with a toast and a cleared selection.
 */
package com.drabero.mifisetting.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.common.BaseFragment;
import com.drabero.mifisetting.network.FileRequest;
import com.drabero.mifisetting.sd.FileCategoryHelper;
import com.drabero.mifisetting.sd.FileIconHelper;
import com.drabero.mifisetting.sd.FileInfo;
import com.drabero.mifisetting.sd.FileSortHelper;
import com.drabero.mifisetting.sd.IFileInteractionListener;
import com.drabero.mifisetting.sd.VideoCursorAdapter;
import com.drabero.mifisetting.sd.VideoFileViewInteractionHub;
import com.drabero.mifisetting.util.FileUtil;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.view.LoadingProgress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The video upload tab: a list of the phone's videos (rows video_browser_item) with check boxes,
 * select-all and upload. It works as FileFragmentImage does; FileFragmentMusic reuses it for audio.
 */
@SuppressLint("ValidFragment")
public class FileFragmentVideo extends BaseFragment implements
        IFileInteractionListener, View.OnClickListener {

    private static final String LOG_TAG = "FileFragmentVideo";
    /**
     * what codes for handler: one for the debounced storage change, two for the end of an upload.
     */
    private static final int MSG_FILE_CHANGED_TIMER = 100;
    private static final int MSG_UPLOAD_FINISH_SUCCESS = 101;
    private static final int MSG_UPLOAD_FINISH_ERROR = 102;

    /**
     * The pending debounce timer, or null. Reads and writes hold this fragment's monitor.
     */
    private Timer timer;

    private VideoFileViewInteractionHub mFileViewInteractionHub;
    private FileIconHelper mFileIconHelper;
    private VideoCursorAdapter mAdapter;
    private View mRootView;
    private FileCategoryHelper mFileCagetoryHelper;
    private Activity mActivity;
    private FileCategoryHelper.FileCategory currentFileCategory;
    /**
     * curViewPage is the page on screen. preViewPage saves the page that was showing when the card
     * went away, so updateUI can restore it.
     */
    private FileFragmentImage.ViewPage curViewPage = FileFragmentImage.ViewPage.Invalid;
    private FileFragmentImage.ViewPage preViewPage = FileFragmentImage.ViewPage.Invalid;

    private ScannerReceiver mScannerReceiver;

    private TextView selectedAllTV = null;

    LoadingProgress loadingProgress;
    FileRequest request;
    /**
     * One list reused for each upload so that FileRequest never holds the hub's own selection
     * list.
     */
    ArrayList<FileInfo> fileList;

    public FileFragmentVideo() {

    }

    /**
     * The category passed here is applied by onCategorySelected during onCreateView.
     */
    public FileFragmentVideo(FileCategoryHelper.FileCategory category) {
        this.currentFileCategory = category;
    }

    /**
     * Content type of the uploaded files.
     */
    protected String getUploadContentType() {
        return "video/mp4";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        mRootView = inflater.inflate(R.layout.file_explorer_list, container, false);
        // A new view starts with no page shown, so the first showPage call is not skipped as
        // unchanged.
        curViewPage = FileFragmentImage.ViewPage.Invalid;

        // The hub must exist before the adapter, which takes it as an argument.
        mFileViewInteractionHub = new VideoFileViewInteractionHub(this);
        mFileViewInteractionHub.setRootPath("/");

        mFileIconHelper = new FileIconHelper(mActivity);
        // The adapter starts with no cursor; onRefreshFileList supplies one through changeCursor.
        mAdapter = new VideoCursorAdapter(mActivity, null, mFileViewInteractionHub, mFileIconHelper);
        ListView listView = (ListView) mRootView.findViewById(R.id.file_path_list);
        listView.setAdapter(mAdapter);

        // The category helper must exist before onCategorySelected, which reads and sets its
        // current category.
        mFileCagetoryHelper = new FileCategoryHelper(mActivity);

        // mActivity is set at the top of this method because the receiver is registered on the
        // activity.
        registerScannerReceiver();

        onCategorySelected(currentFileCategory);

        // If the card is missing, updateUI switches to the NoSD page. Otherwise it refreshes the
        // list again.
        updateUI();

        selectedAllTV = (TextView) mRootView.findViewById(R.id.file_select_all);
        selectedAllTV.setOnClickListener(this);
        mRootView.findViewById(R.id.file_upload).setOnClickListener(this);

        return mRootView;
    }

    private class ScannerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(LOG_TAG, "received broadcast: " + action);
            // All three actions lead to the same debounced check, which decides from the card
            // state what to show.
            if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)
                    || action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                notifyFileChanged();
            }
        }
    }

    private void registerScannerReceiver() {
        // A view made again for the same fragment keeps the receiver registered the first time.
        if (mScannerReceiver != null) {
            return;
        }
        mScannerReceiver = new ScannerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // These broadcasts carry a file: data URI.
        filter.addDataScheme("file");
        mActivity.registerReceiver(mScannerReceiver, filter);
    }

    private void showPage(FileFragmentImage.ViewPage newViewPage) {
        // Asking for the page already showing does nothing, which keeps repeated updateUI calls
        // from flickering the views.
        if (curViewPage == newViewPage)
            return;
        curViewPage = newViewPage;

        // Everything is hidden first, so only the views the chosen case turns back on stay
        // visible. Invalid leaves all of them hidden.
        showView(R.id.file_path_list, false);
        showView(R.id.sd_not_available_page, false);
        showEmptyView(false);

        switch (newViewPage) {
            case Category:
                showView(R.id.file_path_list, true);
                showEmptyView(mAdapter.getCount() == 0);
                break;
            case NoSD:
                showView(R.id.sd_not_available_page, true);
                break;
            default:
                break;
        }
    }

    private void showEmptyView(boolean show) {
        showView(R.id.empty_view, show);
    }

    private void showView(int id, boolean show) {
        mRootView.findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void onCategorySelected(FileCategoryHelper.FileCategory category) {
        // The list is requeried only when the category actually changes.
        if (mFileCagetoryHelper.getCurCategory() != category) {
            mFileCagetoryHelper.setCurCategory(category);
            // The path is the hub's root plus the category's display name, for example "/"
            // followed by that name.
            mFileViewInteractionHub.setCurrentPath(mFileViewInteractionHub.getRootPath()
                    + getString(mFileCagetoryHelper.getCurCategoryNameResId()));
            mFileViewInteractionHub.refreshFileList();
        }
        // This runs even when the category is unchanged, so the list page shows in either case.
        showPage(FileFragmentImage.ViewPage.Category);
    }

    public boolean onBack() {
        // Before onCreateView there is no hub, and false leaves the back press to the caller.
        if (mFileViewInteractionHub == null) {
            return false;
        }
        return mFileViewInteractionHub.onBackPressed();
    }

    @Override
    public boolean onOperation(int id) {
        // Only the item under the context menu is recorded. Returning false lets the caller handle
        // the operation further.
        mFileViewInteractionHub.addContextMenuSelectedItem();
        return false;
    }

    @Override
    public boolean onRefreshFileList(String path, FileSortHelper sort) {
        FileCategoryHelper.FileCategory curCategory = mFileCagetoryHelper.getCurCategory();
        // The All category is not listed here.
        if (curCategory == FileCategoryHelper.FileCategory.All) {
            return false;
        }
        // The query is ordered by the hub's sort method. changeCursor hands the new cursor to the
        // adapter and closes the previous one.
        Cursor c = mFileCagetoryHelper.query(curCategory, sort.getSortMethod());
        // A null cursor counts as an empty list.
        showEmptyView(c == null || c.getCount() == 0);
        mAdapter.changeCursor(c);
        return true;
    }

    @Override
    public boolean shouldHideMenu(int menu) {
        return (menu == 100 || menu == 101
                || menu == 105 || menu == 117);
    }

    @Override
    public View getViewById(int id) {
        return mRootView.findViewById(id);
    }

    @Override
    public Context getContext() {
        // This is null until onCreateView has run.
        return mActivity;
    }

    @Override
    public void onDataChanged() {
        // The hub may call this off the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                showEmptyView(mAdapter.getCount() == 0);
            }
        });
    }

    @Override
    public boolean shouldShowOperationPane() {
        return false;
    }

    @Override
    public String getDisplayPath(String path) {
        return getString(R.string.tab_category) + path;
    }

    @Override
    public String getRealPath(String displayPath) {
        return "";
    }

    @Override
    public boolean onNavigation(String path) {
        return true;
    }

    @Override
    public void addSingleFile(FileInfo file) {
        // A single new file does not patch the list. The whole category is queried again.
        mFileViewInteractionHub.refreshFileList();
    }

    @Override
    public Collection<FileInfo> getAllFiles() {
        return mAdapter.getAllFiles();
    }

    @Override
    public FileInfo getItem(int pos) {
        return mAdapter.getFileItem(pos);
    }

    @Override
    public int getItemCount() {
        return mAdapter.getCount();
    }

    @Override
    public void sortCurrentList(FileSortHelper sort) {
        // The sort argument is not used here. refreshFileList queries the list again as a whole.
        mFileViewInteractionHub.refreshFileList();
    }

    @Override
    public void onPick(FileInfo f) {

    }

    @Override
    public FileIconHelper getFileIconHelper() {
        return mFileIconHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is missing when onCreateView never ran.
        if (mActivity != null) {
            try {
                // An unregister that fails is printed and ignored, so the fragment still finishes
                // destroying.
                mActivity.unregisterReceiver(mScannerReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateUI() {
        if (FileUtil.isSDCardReady()) {
            // When the card returns, the page saved when it left is shown again, and the saved
            // page resets to Invalid. Example: the list is showing and the card is unmounted, so
            // Category is saved and NoSD is shown. After the remount, Category comes back.
            if (preViewPage != FileFragmentImage.ViewPage.Invalid) {
                showPage(preViewPage);
                preViewPage = FileFragmentImage.ViewPage.Invalid;
            }
            // The list is queried again on every ready update, because its contents may have
            // changed while the card was away.
            mFileViewInteractionHub.refreshFileList();
        } else {
            // A further broadcast while the card is away keeps the page saved first.
            if (curViewPage != FileFragmentImage.ViewPage.NoSD) {
                preViewPage = curViewPage;
            }
            showPage(FileFragmentImage.ViewPage.NoSD);
        }
    }

    /**
     * Debounces storage broadcasts: updateUI runs once, one second after the last call.
     */
    public synchronized void notifyFileChanged() {
        // A new call replaces the pending timer. Example: broadcasts at 0 s and 0.5 s give a
        // single updateUI at 1.5 s.
        if (timer != null) {
            timer.cancel();
        }
        final Timer current = timer = new Timer();
        current.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ends this timer's thread; a newer timer set meanwhile stays.
                current.cancel();
                synchronized (FileFragmentVideo.this) {
                    if (timer == current) {
                        timer = null;
                    }
                }
                // TimerTask runs on the timer's own thread, so updateUI is passed to the handler,
                // which runs it on the thread whose looper the handler was created on.
                handler.sendEmptyMessage(MSG_FILE_CHANGED_TIMER);
            }
        }, 1000);
    }

    /**
     * The handler takes the looper of the thread that creates the fragment. Its messages run
     * there, in the order they were sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception while handling a message is printed and swallowed, so a failed toast
            // or view update does not end the app.
            try {
                switch (msg.what) {
                    case MSG_FILE_CHANGED_TIMER:
                        updateUI();
                        break;
                    case MSG_UPLOAD_FINISH_SUCCESS:
                    case MSG_UPLOAD_FINISH_ERROR: {
                        ProgerssUtil.dismissProgress();
                        // The count is read before clearSelection. msg.obj is the failed count,
                        // or null when the share folder could not be entered (nothing was sent).
                        int srcFileCount = mFileViewInteractionHub.getSelectedFileList().size();
                        mFileViewInteractionHub.clearSelection();
                        selectedAllTV.setText(getString(R.string.tab_all_select_files));
                        // Example: 4 files selected and obj "1" give the mixed toast with 3 sent
                        // and 1 failed. obj "0" gives the success toast, and obj "4" gives the
                        // failure toast.
                        int errCount = msg.obj == null ? srcFileCount : Integer.valueOf(msg.obj.toString());
                        if (errCount == 0) {
                            ScreenUtils.showToast(getActivity(), getString(R.string.upload_success));
                        } else if (errCount == srcFileCount) {
                            ScreenUtils.showToast(getActivity(), getString(R.string.upload_error));
                        } else {
                            ScreenUtils.showToast(getActivity(), getString(R.string.upload_success_and_error,
                                    (srcFileCount - errCount), errCount));
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void runOnUiThread(Runnable r) {
        mActivity.runOnUiThread(r);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.file_select_all:
                // The button's own label holds the state. While it reads select-all, a tap selects
                // every file and changes the label. Otherwise a tap clears the selection and
                // restores the label.
                if (selectedAllTV.getText().equals(getString(R.string.tab_all_select_files))) {
                    mFileViewInteractionHub.onOperationSelectAll(true);
                    selectedAllTV.setText(getString(R.string.tab_cancel_selected));
                } else {
                    mFileViewInteractionHub.clearSelection();
                    selectedAllTV.setText(getString(R.string.tab_all_select_files));
                }
                break;
            case R.id.file_upload:
                // FileRequest empties the list it is given, so it gets a copy of the selection.
                if (fileList == null) {
                    fileList = new ArrayList<>();
                } else {
                    fileList.clear();
                }
                fileList.addAll(mFileViewInteractionHub.getSelectedFileList());
                // With nothing selected, only a prompt is shown and no request is made.
                if (fileList.isEmpty()) {
                    FileUtil.selectFileToast(getActivity());
                    return;
                }
                // The dialog starts at the first file, for example "3/1" for three files, and is
                // not cancelable.
                loadingProgress = ProgerssUtil.showProgress(getActivity(),
                        getString(R.string.uploading, fileList.size() + "/1"), false);
                request = new FileRequest();
                // This fragment is the callback, so progress and results come back through
                // onBussinessSuccess and onBussinessError.
                request.upload(fileList, this, getUploadContentType());
                break;
        }
    }

    @Override
    public void onBussinessSuccess(String tag, final Object responseObj) {
        super.onBussinessSuccess(tag, responseObj);
        if ("progress".equals(tag)) {
            if (loadingProgress != null) {
                // The text update is posted to the UI thread because it changes the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // responseObj counts the files still queued, down to 1.
                        int index = Integer.valueOf(responseObj.toString());
                        // The total is read from the hub's selection, which stays full until the
                        // handler clears it. Example: 5 selected and responseObj 2 give "5/4".
                        int srcFileCount = mFileViewInteractionHub.getSelectedFileList().size();
                        loadingProgress.setTextView(getString(R.string.uploading,
                                srcFileCount + "/" + (srcFileCount - index + 1)));
                    }
                });
            }
        } else {
            // Any other tag ends the upload; its payload is the failed count.
            handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_FINISH_SUCCESS, responseObj));
        }
    }

    @Override
    public void onBussinessError(String tag, String error) {
        super.onBussinessError(tag, error);
        // The error text is the message's obj. It goes through the same handler case, which
        // dismisses the dialog, clears the selection and picks the toast.
        handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_FINISH_ERROR, error));
    }
}
