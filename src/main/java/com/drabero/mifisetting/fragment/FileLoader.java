/*
 * Loads one page of a folder listing from the device's web interface in the background and hands
 * it to the loader framework as a list of file entries. loadInBackground posts the folder path and
 * page number as a form and pulls the entries out of a JSON reply nested two levels deep.
 * deliverResult keeps the last list in mData, and onStartLoading either replays that list or
 * starts a new load. The page number is shared state that setIndexPage changes between loads.
 */
package com.drabero.mifisetting.fragment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabero.mifisetting.model.DownloadFileInfo;
import com.drabero.mifisetting.network.NetworkContact;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class FileLoader extends AsyncTaskLoader<List<DownloadFileInfo>> {
    private Context mContext;
    /**
     * Holds the last delivered list; onStartLoading shows it at once and reloads only when it is
     * null or the content has changed.
     */
    private List<DownloadFileInfo> mData;
    private String mPath;
    /**
     * The constructor sets this, so the initial 1 only holds until then.
     */
    private int indexPage = 1;

    FileLoader(Context context, String path, int index) {
        super(context);
        this.mContext = context;
        this.mPath = path;
        this.indexPage = index;
    }

    /**
     * Starts no load on its own; the new page is read when loadInBackground next runs.
     */
    public void setIndexPage(int page) {
        this.indexPage = page;
    }

    @Override
    public List<DownloadFileInfo> loadInBackground() {
        Log.i("logo", "loadInBackground");
        Log.i("logo", "loadInBackground mPath:" + mPath);
        // Starts empty, so a failed request, a bad reply or an empty fileInfo all return an empty
        // list rather than null.
        List<DownloadFileInfo> list = new ArrayList<>();
        try {
            //创建OkHttpClient对象
            OkHttpClient client = new OkHttpClient();
            // The page number is sent as text, so page 3 goes out as "3"; the path is sent as
            // given.
            FormBody formBody = new FormBody.Builder()
                    .add("isTest", "0")
                    .add("goformId", "HTTPSHARE_ENTERFOLD")
                    .add("indexPage", indexPage + "")
                    .add("path_SD_CARD", mPath)
                    .build();
            Request request = new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .post(formBody)
                    .build();
            // execute() blocks, which is allowed only because the loader runs this method on a
            // worker thread.
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                String result = response.body().string();
                Log.i("logo", "result:" + result);
                JSONObject object = new JSONObject(result);
                // The value of "result" is read as text and parsed again as its own JSON object;
                // "fileInfo" inside it holds the array of entries.
                String resultJson = object.getString("result");
                String fileInfo = new JSONObject(resultJson).getString("fileInfo");
                if (!TextUtils.isEmpty(fileInfo)) {
                    Gson gson = new Gson();
                    list = gson.fromJson(fileInfo, new TypeToken<List<DownloadFileInfo>>() {
                    }.getType());
                }
            } else if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            // Any exception is logged here and the list built so far, usually still empty, is
            // returned.
            e.printStackTrace();
        }
        Log.i("logo", "loadInBackground list:" + list);
        return list;
    }

    @Override
    public void deliverResult(List<DownloadFileInfo> data) {
        Log.i("logo", "deliverResult");
        // A result that arrives after reset is dropped without being cached.
        if (isReset()) {
            // An async query came in while the loader is reset
            return;
        }
        mData = data;
        // While the loader is stopped the list is only cached, and onStartLoading delivers it on
        // the next start.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }


    @Override
    protected void onStartLoading() {
        Log.i("logo", "onStartLoading");
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        Log.i("logo", "onStopLoading");
        // Cancels a load in flight; its result then goes to onCanceled instead of deliverResult.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        Log.i("logo", "onReset");
        onStopLoading();

    }

    @Override
    public void onCanceled(List<DownloadFileInfo> data) {
        Log.i("logo", "onCanceled");
        super.onCanceled(data);
    }

}
