/*
 * Shows the image files of one category in a grid filled from a cursor, lets the user select and
 * upload them, and keeps the view in step with storage changes. onCreateView sets up
 * FileViewInteractionHub with this fragment as its listener and picks view or pick mode from the
 * hosting activity's intent. It then selects the category and refreshes, and onRefreshFileList
 * swaps a fresh query cursor into the adapter. Mount and scan broadcasts go through
 * notifyFileChanged, which waits for one second of quiet before handler runs updateUI to refresh
 * the list or show the no-card page. Uploads start in onClick and report progress and results
 * through onBussinessSuccess and onBussinessError, which post finish messages to the same handler.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.common.BaseFragment;
import com.drabero.mifisetting.network.FileRequest;
import com.drabero.mifisetting.sd.FileCategoryHelper;
import com.drabero.mifisetting.sd.FileIconHelper;
import com.drabero.mifisetting.sd.FileInfo;
import com.drabero.mifisetting.sd.FileSortHelper;
import com.drabero.mifisetting.sd.FileViewInteractionHub;
import com.drabero.mifisetting.sd.IFileInteractionListener;
import com.drabero.mifisetting.sd.ImageCursorAdapter;
import com.drabero.mifisetting.util.FileUtil;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.view.LoadingProgress;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment")
public class FileFragmentImage extends BaseFragment implements
        IFileInteractionListener,View.OnClickListener {

    public static final String ROOT_DIRECTORY = "root_directory";
    public static final String PICK_FOLDER = "pick_folder";
    public static final String EXT_FILTER_KEY = "ext_filter";
    /**
     * The same key under a second name; onCreateView reads the extension filter through this one.
     */
    public static final String EXT_FILETER_KEY = EXT_FILTER_KEY;

    private Timer timer;

    private static final String LOG_TAG = "FileFragmentImage";
    private static final int MSG_FILE_CHANGED_TIMER = 100;
    private static final int MSG_UPLOAD_FINISH_SUCCESS = 101;
    private static final int MSG_UPLOAD_FINISH_ERROR = 102;


    /**
     * Maps each category in FileCategoryHelper.sCategories to its array index; setupCategoryInfo
     * fills it.
     */
    private HashMap<FileCategoryHelper.FileCategory, Integer> categoryIndex = new HashMap<FileCategoryHelper.FileCategory, Integer>();

    private FileViewInteractionHub mFileViewInteractionHub;

    private FileIconHelper mFileIconHelper;

    private ImageCursorAdapter mAdapter;

    private View mRootView;
    private FileCategoryHelper mFileCagetoryHelper;
    private Activity mActivity;
    private FileCategoryHelper.FileCategory currentFileCategory;
    /**
     * The page shown now, and the page to bring back once the card is ready again after a NoSD
     * page replaced it; Invalid means none.
     */
    private ViewPage curViewPage =  ViewPage.Invalid;
    private ViewPage preViewPage = ViewPage.Invalid;

    private ScannerReceiver mScannerReceiver;

    private TextView selectedAllTV = null;
    private TextView uploadTV = null;

    /**
     * Leaves currentFileCategory null; the category constructor below supplies the category that
     * onCreateView selects.
     */
    public FileFragmentImage(){

    }

    public FileFragmentImage(FileCategoryHelper.FileCategory category){
        this.currentFileCategory = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        mActivity = getActivity();
        mRootView = inflater.inflate(R.layout.image_explorer, container, false);
        // Reset so that showPage cannot skip the first page because an earlier view left the same
        // value.
        curViewPage = ViewPage.Invalid;

        mFileViewInteractionHub = new FileViewInteractionHub(this);
        // Must run before the pick branch and onCategorySelected, since both use the
        // mFileCagetoryHelper it creates.
        setupCategoryInfo();
        Intent intent = mActivity.getIntent();
        String action = intent.getAction();
        // ACTION_PICK and ACTION_GET_CONTENT open pick mode; any other action, or none, gives view
        // mode.
        if (!TextUtils.isEmpty(action) &&
                (action.equals(Intent.ACTION_PICK)
                || action.equals(Intent.ACTION_GET_CONTENT))){
            mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.Pick);

            boolean bPickFolder = intent.getBooleanExtra(PICK_FOLDER, false);
            if (!bPickFolder) {
                String extFilter[] = intent.getStringArrayExtra(EXT_FILETER_KEY);
                if (extFilter != null) {
                    mFileCagetoryHelper.setCustomCategory(extFilter);
                }
            } else {
                // Folder picking passes an empty extension list and shows the confirm and cancel
                // bar.
                mFileCagetoryHelper.setCustomCategory(new String[] {});
                View view = mRootView.findViewById(R.id.pick_operation_bar);
                view.setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.button_pick_confirm).setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The current path is parsed as an intent URI and returned as the
                            // result; a parse failure only logs and leaves the activity open.
                            Intent intent = Intent.parseUri(mFileViewInteractionHub.getCurrentPath(),0);
                            mActivity.setResult(Activity.RESULT_OK, intent);
                            mActivity.finish();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                });

                mRootView.findViewById(R.id.button_pick_cancel).setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });
            }
        } else{
            mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.View);
        }

        //SDCard的路径
        mFileViewInteractionHub.setRootPath("/");

        mFileIconHelper = new FileIconHelper(mActivity);
        // Starts with no cursor; onRefreshFileList swaps in the query cursor later.
        mAdapter = new ImageCursorAdapter(mActivity, null, mFileViewInteractionHub);
        GridView gridView = (GridView) mRootView.findViewById(R.id.file_path_list);

        gridView.setAdapter(mAdapter);

        registerScannerReceiver();

        //选中文件,也可以换成其他文件
        onCategorySelected(currentFileCategory);

        // Chooses between the category page and the no-card page from the card state.
        updateUI();

        selectedAllTV = (TextView)mRootView.findViewById(R.id.image_select_all);
        selectedAllTV.setOnClickListener(this);

        uploadTV = (TextView)mRootView.findViewById(R.id.image_upload);
        uploadTV.setOnClickListener(this);


        return mRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("logo","FileFragmentImage onCreate");
    }

    /**
     * Each of the three registered storage actions triggers the debounced notifyFileChanged rather
     * than an immediate refresh.
     */
    private class ScannerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(LOG_TAG, "received broadcast: " + action.toString());
            // handle intents related to external storage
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
        // The media actions carry a file: data URI, and a filter without a matching data scheme
        // would not receive them.
        filter.addDataScheme("file");
        mActivity.registerReceiver(mScannerReceiver, filter);
    }


    private void setupCategoryInfo() {
        mFileCagetoryHelper = new FileCategoryHelper(mActivity);

        for (int i = 0; i < FileCategoryHelper.sCategories.length; i++) {
            categoryIndex.put(FileCategoryHelper.sCategories[i], i);
        }

    }

    // -------------------------------------------------------

    public static enum ViewPage {
        Category, NoSD, Invalid,
    }
    /**
     * Hides every page part and then shows only those of the requested page; asking for the page
     * already shown does nothing, so the empty view is not checked again then.
     */
    private void showPage(ViewPage newViewPage) {
        if (curViewPage == newViewPage)
            return;
        curViewPage = newViewPage;

        showView(R.id.file_path_list, false);
        showView(R.id.operation_bar, false);
        showView(R.id.sd_not_available_page, false);
        showEmptyView(false);

        switch (newViewPage) {
            case Category:
                showView(R.id.file_path_list, true);
                // The empty view shows only if the adapter has no rows at the moment of the
                // switch.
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
        View emptyView = mRootView.findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void showView(int id, boolean show) {
        View view = mRootView.findViewById(id);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void onCategorySelected(FileCategoryHelper.FileCategory category) {
        // Only a changed category rebuilds the path and refreshes; the page is shown either way.
        if(mFileCagetoryHelper.getCurCategory()!=category){
            // The new path is the root "/" followed by the category's display name from
            // getCurCategoryNameResId.
            mFileCagetoryHelper.setCurCategory(category);
            //选中图片类型
            mFileViewInteractionHub.setCurrentPath(mFileViewInteractionHub
            .getRootPath()
            + getString(mFileCagetoryHelper
            .getCurCategoryNameResId()));

            mFileViewInteractionHub.refreshFileList();
        }
        showPage(ViewPage.Category);
}

    /**
     * Returns false before onCreateView has made the hub; otherwise returns whatever the hub
     * reports for the back press.
     */
    public boolean onBack() {
        if (mFileViewInteractionHub == null) {
            return false;
        }

        return mFileViewInteractionHub.onBackPressed();
    }

    @Override
    public boolean onOperation(int id) {
        // Every operation id only records the context-menu item, and false is returned for all of
        // them.
        mFileViewInteractionHub.addContextMenuSelectedItem();
        return false;
    }

    @Override
    public boolean onRefreshFileList(String path, FileSortHelper sort) {
        FileCategoryHelper.FileCategory curCategory = mFileCagetoryHelper.getCurCategory();
        // The All category is not queried here; returning false leaves the adapter's cursor as it
        // is.
        if (curCategory == FileCategoryHelper.FileCategory.All) {
           return false;
        }

        Cursor c = mFileCagetoryHelper.query(curCategory, sort.getSortMethod());

        // A null cursor counts as empty, the same as a cursor with zero rows.
        showEmptyView(c == null || c.getCount() == 0);

        mAdapter.changeCursor(c);

        return true;
    }

    @Override
    public boolean shouldHideMenu(int menu) {
        // These four menu ids are hidden and every other menu stays.
        return (menu == 100 || menu == 101
                || menu == 105 || menu == 117);
    }


    @Override
    public View getViewById(int id) {
        return mRootView.findViewById(id);
    }

    @Override
    public Context getContext() {
        // Returns the activity captured in onCreateView, so it is null before the view is made.
        return mActivity;
    }


    @Override
    public void onDataChanged() {
        // Posted to the UI thread so that callers on any thread can report a change and the
        // adapter and views still change on the UI thread.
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
        // The category label is put in front of the path for display.
        return getString(R.string.tab_category) + path;
    }

    @Override
    public String getRealPath(String fakePath) {
        return "";
    }

    @Override
    public boolean onNavigation(String path) {
        return true;
    }

    @Override
    public void addSingleFile(FileInfo file) {
        // Adding a single file and sorting both ask the hub to refresh the whole list rather than
        // updating one row.
        refreshList();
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
        refreshList();
    }

    @Override
    public void onPick(FileInfo f) {

    }

    private void refreshList() {
        mFileViewInteractionHub.refreshFileList();
    }

    @Override
    public FileIconHelper getFileIconHelper() {
        return mFileIconHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a fragment that reached onCreateView has an activity to unregister from;
        // unregisterReceiver throws for a receiver that was never registered, and the catch logs
        // that.
        if (mActivity != null) {
            try {
                mActivity.unregisterReceiver(mScannerReceiver);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void updateUI() {

        // If the card is ready, any page saved while it was away comes back before the refresh.
        // Example: Category is shown and the card unmounts, so preViewPage becomes Category and
        // NoSD shows; on remount Category returns and preViewPage goes back to Invalid.
        if (FileUtil.isSDCardReady()) {
            if (preViewPage != ViewPage.Invalid) {
                showPage(preViewPage);
                preViewPage = ViewPage.Invalid;
            }

            mFileViewInteractionHub.refreshFileList();

        } else {
            // A further broadcast while the card is away keeps the page saved first.
            if (curViewPage != ViewPage.NoSD) {
                preViewPage = curViewPage;
            }
            showPage(ViewPage.NoSD);
        }

    }

    /**
     * Debounces storage broadcasts: each call cancels the pending timer and starts a new
     * one-second one, so three broadcasts half a second apart give one updateUI, a second after
     * the last. It is synchronized because the timer task also reads and clears timer on its own
     * thread.
     */
    public synchronized void notifyFileChanged() {
        if (timer != null) {
            timer.cancel();
        }
        final Timer current = timer = new Timer();
        current.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ends this timer's thread; a newer timer set meanwhile stays.
                current.cancel();
                synchronized (FileFragmentImage.this) {
                    if (timer == current) {
                        timer = null;
                    }
                }
                // The timer thread must not touch views, so the change goes through handler and
                // updateUI runs on the thread that created the fragment.
                Message msg = new Message();
                msg.what = MSG_FILE_CHANGED_TIMER;
                handler.sendMessage(msg);
            }
        }, 1000);
    }

    /**
     * Runs on the looper of the thread that created the fragment; the try makes a failing message
     * only log.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try{
                switch (msg.what) {
                    case MSG_FILE_CHANGED_TIMER:
                        updateUI();
                        break;
                    case MSG_UPLOAD_FINISH_SUCCESS:
                    {
                        ProgerssUtil.dismissProgress();
                        // The selection size is read before clearSelection empties it. Example:
                        // with 5 selected and obj "2", the toast reports 3 succeeded and 2 failed;
                        // obj "0" gives the plain success toast.
                        int srcFileCount = FileFragmentImage.this.mFileViewInteractionHub.getSelectedFileList().size();
                        if (mFileViewInteractionHub != null) {
                            mFileViewInteractionHub.clearSelection();
                        }
                        // msg.obj holds the error count as text. A non-numeric value throws into
                        // the catch after the dialog has closed and the selection was cleared, and
                        // then no toast shows.
                        int errCount = Integer.valueOf(msg.obj.toString());

                        if (errCount == 0) {
                            ScreenUtils.showToast(getActivity(), getString(R.string.upload_success));
                        } else {
                            ScreenUtils.showToast(getActivity(), getString(R.string.upload_success_and_error,
                                    (srcFileCount - errCount),errCount));
                        }
                    }
                    break;
                    case MSG_UPLOAD_FINISH_ERROR:
                    {
                        ProgerssUtil.dismissProgress();
                        int srcFileCount = FileFragmentImage.this.mFileViewInteractionHub.getSelectedFileList().size();
                        if (mFileViewInteractionHub != null) {
                            mFileViewInteractionHub.clearSelection();
                        }
                        // Here msg.obj is the error string from onBussinessError. The all-failed
                        // toast shows only when it parses to the number selected; any other number
                        // gives the split message.
                        int errCount = Integer.valueOf(msg.obj.toString());
                        if (srcFileCount == errCount) {
                            ScreenUtils.showToast(getActivity(), getString(R.string.upload_error));
                        } else {
                            ScreenUtils.showToast(getActivity(), getString(R.string.upload_success_and_error,(srcFileCount-errCount),errCount));
                        }
                    }
                    break;
                }
            }catch(Exception e){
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
        switch (v.getId()){
            case R.id.image_select_all:{
                // The label text decides the toggle. The select-all text selects everything and
                // switches to the cancel text; any other text clears the selection and switches
                // back.
                if(selectedAllTV.getText().equals(getString(R.string.tab_all_select_files))){
                    //全选
                    mFileViewInteractionHub.onOperationSelectAll(true);
                    selectedAllTV.setText(getString(R.string.tab_cancel_selected));
                }else {
                    //取消全选
                    mFileViewInteractionHub.clearSelection();
                    selectedAllTV.setText(getString(R.string.tab_all_select_files));
                }
            }
                break;
            case R.id.image_upload:
                // fileList is reused across uploads and is refilled from the current selection
                // each time.
                if(fileList==null){
                    fileList = new ArrayList<>();
                }else{
                    fileList.clear();
                }
                //选中的文件
                fileList.addAll(mFileViewInteractionHub.getSelectedFileList());

                if (fileList.isEmpty()) {
                    FileUtil.selectFileToast(getActivity());
                    return;
                }
                // The dialog starts at "n/1", where n is the number of files; onBussinessSuccess
                // rewrites the text on each progress callback.
                loadingProgress = ProgerssUtil.showProgress(getActivity(),
                        getString(R.string.uploading,fileList.size() + "/1"),false);

                request = new FileRequest();
                Log.v("logo","FileFragmentImage upload");
                // Uploads the copied list with this fragment as the callback target and image/jpeg
                // as the content type.
                request.upload(fileList,this,"image/jpeg");
                break;
        }
    }

    LoadingProgress loadingProgress;
    FileRequest request;
    ArrayList<FileInfo> fileList;

    @Override
    public void onProgress(int progress) {
        Log.d("progerss",progress+"");

    }

    @Override
    public void onBussinessSuccess(String tag, Object responseObj) {
        super.onBussinessSuccess(tag, responseObj);
        // A "progress" tag carries an index and updates the dialog; any other tag marks the
        // finish, with responseObj as the error count.
        if("progress".equals(tag)){
            Log.d("logo","loadingProgress:" + loadingProgress);
            if(loadingProgress!=null){
                // Posted to the UI thread because the dialog text must change there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int index = Integer.valueOf(responseObj.toString());
                        Log.d("logo","loadingProgress index:" + index);
                        int srcFileCount = FileFragmentImage.this.mFileViewInteractionHub.getSelectedFileList().size();
                        // The text is the selected count over (count - index + 1): with 4
                        // selected, index 4 shows "4/1" and index 1 shows "4/4".
                        loadingProgress.setTextView(getString(R.string.uploading,srcFileCount + "/" + (srcFileCount - index + 1)));
                    }
                });

            }

        }else {
            sendFinishMsg(MSG_UPLOAD_FINISH_SUCCESS ,responseObj);
        }

    }

    private void sendFinishMsg(int what,Object ex) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = ex;
        handler.sendMessage(msg);
    }

    @Override
    public void onBussinessError(String tag, String error) {
        super.onBussinessError(tag, error);
        // The error text becomes msg.obj of the finish message, and the handler parses it as an
        // error count.
        sendFinishMsg(MSG_UPLOAD_FINISH_ERROR,error);
    }
}
