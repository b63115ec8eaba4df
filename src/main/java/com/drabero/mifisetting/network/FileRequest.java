/*
 * Moves batches of files between the phone and the router's shared storage over HTTP, one file at
 * a time on one worker thread. Uploads start with enterFoloder. Each file then passes through
 * getFile, then isFileExist, which picks a free remote name, then doUpload, which calls back into
 * isFileExist for the next file. Downloads feed getDownloadFileName into doDownload, which calls
 * itself for each later name. Both report progress and the end of a batch through restClient, and
 * all calls share the fields set by upload or download, including failureSize, which counts
 * failures for the life of the instance.
 */
package com.drabero.mifisetting.network;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.drabero.mifisetting.common.CommonMessage;
import com.drabero.mifisetting.model.DownloadFileInfo;
import com.drabero.mifisetting.sd.FileInfo;
import com.drabero.mifisetting.util.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileRequest {

    /**
     * Used only for the transfers in doUpload and doDownload; enterFoloder and isFileExist each
     * build a default OkHttpClient, so these long timeouts do not apply to them.
     */
    private OkHttpClient client = new OkHttpClient.Builder()//新建okhttp连接
            .connectTimeout(100, TimeUnit.MINUTES)//设置连接超时时间 100分钟
            .readTimeout(100, TimeUnit.MINUTES)//设置读取超时时间 100分钟
            .writeTimeout(100, TimeUnit.MINUTES)//设置写的超时时间 100分钟
            .build();

    /**
     * Set by upload or download just before the worker thread starts; every callback on it runs on
     * that worker thread, not the caller's.
     */
    IRequestHandler restClient;
    /**
     * The caller's own list, emptied from the front by getFile as files are taken.
     */
    ArrayList<FileInfo> fileList;
    ArrayList<DownloadFileInfo> downloadFileList;
    String type;
    /**
     * Incremented once per failed file and passed to the final callback as a string.
     */
    int failureSize = 0;

    private String downloadPath=Environment.getExternalStorageDirectory().getAbsolutePath() + NetworkContact.MMC2;
    private String parentPath;

    private void doUpload(final String filename, File mFile) {
        boolean isSuccessful = false;
        Log.v("logo","FileRequest doUpload file:"+(mFile != null ? mFile.getAbsolutePath() : null));

        try {
            // A null file, which isFileExist passes on once the list has run out, skips the
            // request and is counted as a failure below.
            if (mFile != null && mFile.exists() ) {
                long currentTime=System.currentTimeMillis();
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("path_SD_CARD_time", ScreenUtils.formateTime(currentTime))
                        .addFormDataPart("path_SD_CARD_time_unix", "" + currentTime/1000)
                        .addFormDataPart("filename", filename, RequestBody.create(MediaType.parse(type), mFile))
                        .build();

                Request request = new Request.Builder()
                        .header("Content-Length", ""+mFile.length())
                        .url(NetworkContact.UPLOAD_URL)
                        .tag(filename)
                        .post(requestBody)
                        .build();
                Response response = client.newCall(request).execute();
                if (response != null && response.isSuccessful()) {//上传成功
                    String result = response.body().string();
                    Log.v("logo","FileRequest doUpload result:"+result);
                    CommonMessage message = new Gson().fromJson(result, CommonMessage.class);
                    // Success needs both an HTTP success status and a JSON result of "success",
                    // ignoring case; any other result counts as a failed file.
                    isSuccessful = message.getResult().equalsIgnoreCase("success");
                } else if (response != null) {
                    response.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With three files and only the second failing, the batch runs upload, upload, upload and
        // ends in onBussinessSuccess with "1", since the last file succeeded. A failing last file
        // ends in onBussinessError even when the others worked.
        if(isSuccessful && fileList.isEmpty()){
            restClient.onBussinessSuccess(filename, "" + failureSize);
        }else if (isSuccessful && !fileList.isEmpty()){
            isFileExist(getFile());
        }else if (!isSuccessful && fileList.isEmpty()){
            failureSize++;
            restClient.onBussinessError(filename, "" + failureSize);
        }else {
            failureSize++;
            isFileExist(getFile());
        }
    }

    public void upload(ArrayList<FileInfo>  mlist,  IRequestHandler handler, String contentType) {
        Log.v("logo", "FileRequest upload");
        this.restClient = handler;
        this.type = contentType;
        this.fileList = mlist;

        new Thread() {
            @Override
            public void run() {
                super.run();
                // The folder must be entered first; only its success takes the first file.
                enterFoloder();
            }
        }.start();
    }

    private File getFile() {
        // An empty list gives null here. For the first call this ends the batch with
        // onBussinessError(null, "1") when no file had failed before.
        if(fileList==null || fileList.isEmpty()){
            return null;
        }
        // Progress is reported before removal, so a batch of three reports "3", "2", "1".
        restClient.onBussinessSuccess("progress", "" + fileList.size());
        FileInfo mFileInfo = fileList.get(0);
        File mFile = new File(mFileInfo.filePath);
        fileList.remove(0);
        return mFile;
    }

    private String getDownloadFileName() {
        if(downloadFileList==null || downloadFileList.isEmpty()){
            return null;
        }
        restClient.onBussinessSuccess("progress", "" + downloadFileList.size());
        String  mFileName=downloadFileList.get(0).getFileName();
        downloadFileList.remove(0);
        return mFileName;
    }

    /**
     * Each file is fetched from BASE_URL + path + "/" + name, percent-encoded but for the slashes.
     * The given list is emptied as the batch runs.
     */
    public void download(ArrayList<DownloadFileInfo> downloadFileList,String path, IRequestHandler handler) {
        Log.v("logo", "FileRequest download");
        this.restClient = handler;
        this.downloadFileList = downloadFileList;
        this.parentPath=path;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // An empty list makes this null, so doDownload skips the request and, on a fresh
                // instance, reports onBussinessError("download", "1").
                doDownload(getDownloadFileName());
            }
        }.start();
    }

    public void doDownload(String filename) {
        boolean isSuccessful = false;
        try {
            Log.v("logo", "FileRequest doDownload fileName:"+filename);
            Log.v("logo", "FileRequest doDownload parentPath:"+parentPath);

            if(!TextUtils.isEmpty(filename)){
                // BASE_URL is read at each call, and slashes stay unencoded: folder "/mmc2/My
                // Docs" and name "a b.txt" give "/mmc2/My%20Docs/a%20b.txt".
                Request request = new Request.Builder().url(NetworkContact.BASE_URL + Uri.encode(parentPath+"/"+filename, "/")).build();
                Response response = client.newCall(request).execute();
                Log.v("logo", "FileRequest doDownload response:"+response);
                if (response != null && response.isSuccessful()) {
                    saveFile(response.body().byteStream(),filename);
                    // Set only after saveFile returns, so a write that throws counts as a failure.
                    isSuccessful = true;
                } else if (response != null) {
                    response.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("logo", "FileRequest doDownload isSuccessful:"+isSuccessful);

        // Same four-way outcome as doUpload, with "download" as the key in the final callback.
        if(isSuccessful && downloadFileList.isEmpty()){
            restClient.onBussinessSuccess("download", "" + failureSize);
        }else if(isSuccessful && !downloadFileList.isEmpty()){
            doDownload(getDownloadFileName());
        }else if(!isSuccessful && downloadFileList.isEmpty()){
            failureSize++;
            restClient.onBussinessError("download", "" + failureSize);
        }else if(!isSuccessful && !downloadFileList.isEmpty()){
            failureSize++;
            doDownload(getDownloadFileName());
        }
    }

    private void saveFile(InputStream mInputStream,String filename) throws Exception {
        FileOutputStream fos = null;
        int len;
        byte[] buffer = new byte[2048];
        // A name such as "../x" would resolve outside downloadPath; the check below rejects it
        // before anything is written.
        File file = new File(downloadPath, filename);
        if (!isInsideDownloadPath(file)) {
            throw new IOException("Invalid file name: " + filename);
        }
        Log.v("logo", "FileRequest saveFile file.getParentFile().getAbsolutePath():"+file.getParentFile().getAbsolutePath());
        Log.v("logo", "FileRequest saveFile file.getParentFile().exists():"+file.getParentFile().exists());
        if (!file.getParentFile().exists()) {
            file.mkdirs();
        }
        Log.v("logo", "FileRequest saveFile file.getAbsolutePath():"+file.getAbsolutePath());
        Log.v("logo", "FileRequest saveFile file.exists():"+file.exists());
        if (file.exists()) {
            file.delete();
        }

        fos = new FileOutputStream(file);
        try {
            while ((len = mInputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } finally {
            mInputStream.close();
            fos.close();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Requiring the separator after the base
     * keeps out siblings such as "mmc2x" and the base folder itself: with base "/s/mmc2", the name
     * "../a" resolves to "/s/a" and fails.
     */
    private boolean isInsideDownloadPath(File file) throws IOException {
        String base = new File(downloadPath).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    public void enterFoloder() {
        try {
            OkHttpClient client = new OkHttpClient();
            RequestBody requestBody = new FormBody.Builder().add("path_SD_CARD", "/mmc2").add("isTest", "0").add("goformId", "HTTPSHARE_ENTERFOLD").add("indexPage", "1").build();
            Request request = new Request.Builder().url(NetworkContact.SET_URL).post(requestBody).build();
            Response response = client.newCall(request).execute();
            response.close();
            // isSuccessful reads only the status code, which is still available after the close
            // above.
            if (response != null && response.isSuccessful()) {
                isFileExist(getFile());
            } else {
                // On failure no file is tried, and the error is keyed by SET_URL with no count.
                restClient.onBussinessError(NetworkContact.SET_URL, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            restClient.onBussinessError(NetworkContact.SET_URL, null);
        }

    }

    public void isFileExist(File mFile) {
        String name = null;
        try {
            if (mFile != null )
            {
                OkHttpClient client = new OkHttpClient();
                RequestBody requestBody = new FormBody.Builder()
                        .add("path_SD_CARD", "/mmc2/" + mFile.getName()).add("isTest", "0")
                        .add("goformId", "GOFORM_HTTPSHARE_CHECK_FILE")
                        .build();
                Request request = new Request.Builder().url(NetworkContact.SET_URL).post(requestBody).build();
                Response response = client.newCall(request).execute();
                if (response != null && response.isSuccessful()) {
                    String result = response.body().string();
                    Log.v("logo","FileRequest isFileExist result:"+result);
                    CommonMessage message = new Gson().fromJson(result, CommonMessage.class);
                    // Only "noexist" keeps the name; any other result gets a timestamped name from
                    // reName.
                    if(message.getResult().equalsIgnoreCase("noexist")){
                        name=mFile.getName();
                    }else{
                        name=reName(mFile.getName());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("logo", "name:" + name);
        // Runs whether or not the check succeeded; a failed check leaves name null.
        doUpload(name, mFile);
    }

    /**
     * Inserts "_" and the current milliseconds before the last dot: at 12345 ms "photo.jpg"
     * becomes "photo_12345.jpg" and "a.tar.gz" becomes "a.tar_12345.gz". A name with no dot comes
     * back unchanged.
     */
    private String reName(String filename) {
        if(filename.contains(".")){
            String fileType;
            int typeLastIndex=filename.lastIndexOf(".");
            String fileName=filename.substring(0,typeLastIndex);
            fileType=filename.substring(typeLastIndex);
            Log.d("logo","reName fileName"+fileName);
            Log.d("logo","reName fileType"+fileType);

            filename=fileName+"_"+System.currentTimeMillis()+fileType;
            return filename;
        }else{
            return filename;
        }
    }

}
