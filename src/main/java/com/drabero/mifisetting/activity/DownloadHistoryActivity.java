package com.drabero.mifisetting.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.adapter.FileAdapter;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.model.DownloadFileInfo;
import com.drabero.mifisetting.util.MediaUtil;
import com.drabero.mifisetting.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadHistoryActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView = null;
    private ImageView back = null;
    private TextView title = null;
    private ImageView rightMenu = null;
    private TextView selectAll = null;
    private TextView delete = null;

    private FileAdapter fileAdapter = null;

    /**
     * Absolute folder that getListData reads and that the URIs and delete paths are built from.
     */
    String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mmc2";

    private final static int MSG_DOWNLOAD_FINISH = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_history);

        listView = (ListView) findViewById(R.id.download_file_listView);
        fileAdapter = new FileAdapter(this);
        listView.setAdapter(fileAdapter);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.tab_download_history));

        rightMenu = (ImageView) findViewById(R.id.right_menu);
        rightMenu.setVisibility(View.GONE);

        selectAll = (TextView) findViewById(R.id.download_file_select_all);
        selectAll.setOnClickListener(this);

        delete = (TextView) findViewById(R.id.download_file_delete);
        delete.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DownloadFileInfo fileInfo = fileAdapter.getItem(position);
                String fileName = fileInfo.getFileName();
                // The MIME type is fixed per category, "video/mp4" or "audio/MP3", whatever the
                // file's actual format.
                if (MediaUtil.isVideoFileType(fileName)) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    Uri uri = Uri.parse("file://" + SDPath + "/" + fileName);
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                } else if (MediaUtil.isAudioFileType(fileName)) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    Uri uri = Uri.parse("file://" + SDPath + "/" + fileName);
                    intent.setDataAndType(uri, "audio/MP3");
                    startActivity(intent);
                } else {
                    // Other files are handed to ExplorerActivity by list position only, not by
                    // name.
                    Intent intent = new Intent(mContext, ExplorerActivity.class);
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            }
        });
        getListData();
    }

    private void getListData() {
        File file = new File(SDPath);
        // If the folder is missing, the list shown is left unchanged.
        if (file.exists() && file.isDirectory()) {
            // listFiles returns null on an I/O error, which also leaves the list unchanged.
            File[] files = file.listFiles();
            // An empty folder still refreshes the list so deleted entries disappear
            if (files != null) {
                ArrayList<DownloadFileInfo> fileList = new ArrayList<>();
                for (File temp : files) {
                    DownloadFileInfo fileinfo = new DownloadFileInfo();
                    fileinfo.setFileName(temp.getName());
                    fileinfo.setAttribute("file");
                    fileList.add(fileinfo);
                }
                fileAdapter.setListItems(fileList,true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.download_file_select_all:
                selectAll();
                break;
            case R.id.download_file_delete:
                ArrayList<String> selectedList = fileAdapter.getSelectedList();
                // With nothing selected, a toast is shown and nothing is deleted.
                if (selectedList == null || selectedList.size() == 0) {
                    ScreenUtils.showToast(this, getString(R.string.not_select_file));
                    return;
                }
                List<DownloadFileInfo> list = fileAdapter.getItemList();
                // All selected files are deleted before the single reload, so every position still
                // refers to the list the user selected from.
                for (int i = 0; i < selectedList.size(); i++) {
                    int postion = Integer.valueOf(selectedList.get(i));
                    DownloadFileInfo fileInfo = list.get(postion);

                    File file = new File(SDPath, fileInfo.getFileName());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                getListData();
                break;
        }
    }

    /**
     * Switches between selecting all and clearing all based on the label text, then flips the
     * label.
     */
    private void selectAll() {
        if (selectAll.getText().equals(getString(R.string.tab_all_select_files))) {
            fileAdapter.setSelectedUnSelectedAll(true);
            selectAll.setText(getString(R.string.tab_cancel_selected));
        } else {
            fileAdapter.setSelectedUnSelectedAll(false);
            selectAll.setText(getString(R.string.tab_all_select_files));
        }
    }
}
