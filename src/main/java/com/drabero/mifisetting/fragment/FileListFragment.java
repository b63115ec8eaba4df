/*
 * Shows the entries of one device share folder in a list. newInstance stores the path in the
 * fragment's arguments, onAttach reads it back and builds the adapter, and onActivityCreated
 * starts loader 0, whose listing onLoadFinished pours into that adapter. Row taps go to the host
 * activity, which must implement Callbacks. The adapter is made in onAttach and bound to the list
 * only in onCreateView, so it exists before any view does.
 */
package com.drabero.mifisetting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.adapter.FileAdapter;
import com.drabero.mifisetting.model.DownloadFileInfo;

import java.util.List;

/**
 * Lists one folder of the device's shared card (mPath, e.g. "/mmc2/foo") through FileLoader. A
 * tap on a row is passed to the host's Callbacks, which opens folders. Not a BaseFragment, because
 * its host is DownloadActivity.
 */
public class FileListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<List<DownloadFileInfo>> {

    /**
     * Bundle key for the folder path: newInstance writes it and onAttach reads it.
     */
    private static final String ARG_PATH = "path";

    /**
     * Created in onAttach, so the host's buttons always find it.
     */
    public FileAdapter mAdapter;
    public String mPath;

    private Callbacks mCallbacks;
    private ListView mListView;

    public interface Callbacks {
        void onFileSelected(DownloadFileInfo fileInfo);
    }

    public static FileListFragment newInstance(String path) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Callbacks; any other activity makes this cast throw
        // ClassCastException as soon as the fragment is attached.
        mCallbacks = (Callbacks) context;
        mPath = getArguments().getString(ARG_PATH);
        mAdapter = new FileAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_list, container, false);
        mListView = (ListView) view.findViewById(R.id.file_listView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mCallbacks.onFileSelected(mAdapter.getItem(position));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With id 0 an existing loader is reused after a configuration change, so onCreateLoader
        // runs only when none exists yet, and a finished listing is delivered again without
        // reloading.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to its old activity.
        mCallbacks = null;
    }

    @Override
    public Loader<List<DownloadFileInfo>> onCreateLoader(int id, Bundle args) {
        // Reads mPath, which onAttach has already set before any loader is created.
        return new FileLoader(getActivity(), mPath, 1);
    }

    @Override
    public void onLoadFinished(Loader<List<DownloadFileInfo>> loader, List<DownloadFileInfo> data) {
        mAdapter.setListItems(data, true);
        // The empty text is shown only once a listing has arrived, not while it loads.
        if (getView() != null) {
            mListView.setEmptyView(getView().findViewById(R.id.file_list_empty));
        }
    }

    @Override
    public void onLoaderReset(Loader<List<DownloadFileInfo>> loader) {
        // The loader's data is going away, so the rows built from it are removed.
        mAdapter.clear();
    }
}
