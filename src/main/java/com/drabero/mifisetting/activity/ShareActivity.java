/*
 * Shows the SD-card sharing menu and enables the upload and download entries according to sharing
 * values kept in SharedPreUtil. A card state of "0" or a share status of "Disabled" replaces the
 * title with a message and disables both entries. Otherwise the write-permission value chooses
 * which entries stay enabled. Taps open the upload, download or download-history screens.
 */
package com.drabero.mifisetting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.util.SharedPreUtil;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView upload = null;
    private TextView download = null;
    private TextView downloadHistory = null;
    private ImageView back = null;
    private TextView title = null;
    private ImageView rightMenu = null;
    private TextView sharedUpload = null;
    private TextView sharedDownload = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        upload = (TextView) findViewById(R.id.share_upload);
        upload.setOnClickListener(this);
        download = (TextView) findViewById(R.id.share_download);
        download.setOnClickListener(this);
        downloadHistory = (TextView) findViewById(R.id.share_download_history);
        downloadHistory.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.menu_share);
        rightMenu = (ImageView) findViewById(R.id.right_menu);
        rightMenu.setVisibility(View.GONE);
        // These look up the same views as upload and download, so enabling them changes the
        // entries that are clicked.
        sharedUpload = (TextView) findViewById(R.id.share_upload);
        sharedDownload = (TextView) findViewById(R.id.share_download);
        SharedPreUtil preUtil = SharedPreUtil.getInstance(this);
        // A card state of "0" is treated as no card inserted, and the title is replaced by that
        // notice.
        if (preUtil.getString("sd_card_state").equalsIgnoreCase("0")) {
            title.setText(getString(R.string.not_inserted_SD_card));
            sharedUpload.setEnabled(false);
            sharedDownload.setEnabled(false);
        } else {
            if (preUtil.getString("HTTP_SHARE_STATUS").equalsIgnoreCase("Disabled")) {
                title.setText(getString(R.string.not_open_SD_card_sharing));
                sharedUpload.setEnabled(false);
                sharedDownload.setEnabled(false);
            }

            else if (!TextUtils.isEmpty(preUtil.getString("HTTP_SHARE_WR_AUTH"))) {
                String type = preUtil.getString("HTTP_SHARE_WR_AUTH");
                if (type.equalsIgnoreCase("readWrite") || type.equalsIgnoreCase("读写")) {
                    sharedUpload.setEnabled(true);
                    sharedDownload.setEnabled(true);
                } else if (type.equalsIgnoreCase("readOnly") || type.equalsIgnoreCase("只读")) {
                    sharedUpload.setEnabled(false);
                    sharedDownload.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Back closes this screen directly instead of going through onBackPressed.
                finish();
                break;
            case R.id.share_upload:
                Intent upload = new Intent(ShareActivity.this, UploadActivity.class);
                startActivity(upload);
                break;
            case R.id.share_download:
                Intent download = new Intent(ShareActivity.this, DownloadActivity.class);
                startActivity(download);
                break;
            case R.id.share_download_history:
                Intent downloadHistory = new Intent(ShareActivity.this, DownloadHistoryActivity.class);
                startActivity(downloadHistory);
                break;
            default:
                break;
        }
    }
}
