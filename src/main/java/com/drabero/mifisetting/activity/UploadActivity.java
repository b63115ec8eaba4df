/*
 * Shows picture, video and music file lists as three tabs. Each tab is a fragment created the
 * first time its tab is chosen and only hidden or shown after that. setTabSelection records the
 * tab index, resets the tab backgrounds and, in one transaction, hides every existing fragment
 * before adding or showing the chosen one. onBackPressed uses that index to offer the press to the
 * visible fragment first, and updateAdapter tells every created fragment that files changed.
 */
package com.drabero.mifisetting.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.fragment.FileFragmentImage;
import com.drabero.mifisetting.fragment.FileFragmentMusic;
import com.drabero.mifisetting.fragment.FileFragmentVideo;
import com.drabero.mifisetting.sd.FileCategoryHelper;

public class UploadActivity extends FragmentActivity {
	private TextView mTabVideo = null;
	private TextView mTabImage = null;
	private TextView mTabMusic = null;
	private ImageView rightMenuIV = null;
	private TextView titleTV = null;
	private ImageView backIV = null;
	private FragmentManager fragmentManager;
	/**
	 * Set by setTabSelection and read by onBackPressed to pick the fragment that gets the back
	 * press.
	 */
	private Integer mCurFragmentIndex = 0;

	/**
	 * One listener serves all three tabs, mapping each view id to the index setTabSelection
	 * expects.
	 */
	private View.OnClickListener mTabOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tab_image) {
				setTabSelection(0);
			} else if (v.getId() == R.id.tab_video) {
				setTabSelection(1);
			} else if (v.getId() == R.id.tab_music) {
				setTabSelection(2);
			}
		}

	};

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTabSelection adds the tabs' fragments (their category comes through the
		// constructor), so none is restored from the saved state
		super.onCreate(null);
		setContentView(R.layout.activity_upload);
		mTabImage = (TextView) findViewById(R.id.tab_image);
		mTabVideo = (TextView) findViewById(R.id.tab_video);
		mTabMusic = (TextView) findViewById(R.id.tab_music);
		mTabImage.setOnClickListener(mTabOnClickListener);
		mTabVideo.setOnClickListener(mTabOnClickListener);
		mTabMusic.setOnClickListener(mTabOnClickListener);
		fragmentManager = getSupportFragmentManager();
		// Selecting tab 0 here creates the picture fragment at once, so the starting index already
		// has a fragment when onBackPressed reads it.
		setTabSelection(0);
		rightMenuIV = (ImageView) findViewById(R.id.right_menu);
		rightMenuIV.setVisibility(View.GONE);
		
		titleTV = (TextView) findViewById(R.id.title);
		titleTV.setText(getString(R.string.upload));
		backIV = (ImageView) findViewById(R.id.back);
		backIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UploadActivity.this.finish();
			}
		});
	}

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	/**
	 * The null checks skip tabs never opened, since their fragments exist only after their first
	 * selection.
	 */
	public void updateAdapter() {
		if (mFragmentVideo != null) {
			mFragmentVideo.notifyFileChanged();
		}
		if (mFragmentImage != null) {
			mFragmentImage.notifyFileChanged();
		}
		if (mFragmentMusic != null) {
			mFragmentMusic.notifyFileChanged();
		}
	}

	/**
	 * Each stays null until its tab is first selected; after that the same instance is reused for
	 * show and hide.
	 */
	public FileFragmentVideo mFragmentVideo;
	public FileFragmentImage mFragmentImage;
	public FileFragmentMusic mFragmentMusic;

	/**
	 * Message 0x110 runs updateAdapter on the thread that created the activity, so the
	 * notifyFileChanged calls happen there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x110:
				updateAdapter();
				break;
			}
		}
	};

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示图片，1表示视频，2表示音乐。
	 */
	private void setTabSelection(int index) {
		mCurFragmentIndex = index;
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// After clearSelection gives all three tabs the unselected background, this one drawable
		// goes to the chosen tab.
		Drawable select = getBaseContext().getResources().getDrawable(R.drawable.fragment_bg_select);
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Only indexes 0 to 2 pick a fragment; any other index commits a transaction that leaves
		// every fragment hidden.
		switch (index) {
		case 0:
			// 当点击了图片tab时，改变控件的背景
			mTabImage.setBackgroundDrawable(select);
			// The first selection adds the fragment to R.id.content with its category passed to
			// the constructor; later selections only show it, so it keeps its state.
			if (mFragmentImage == null) {
				mFragmentImage = new FileFragmentImage(FileCategoryHelper.FileCategory.Picture);
				transaction.add(R.id.content, mFragmentImage);
			} else {
				transaction.show(mFragmentImage);
			}
			break;
		case 1:
			// 当点击了视频tab时，改变控件的背景
			mTabVideo.setBackgroundDrawable(select);
			if (mFragmentVideo == null) {
				mFragmentVideo = new FileFragmentVideo(FileCategoryHelper.FileCategory.Video);
				transaction.add(R.id.content, mFragmentVideo);
			} else {
				transaction.show(mFragmentVideo);
			}
			break;
		case 2:
			// 当点击了音乐tab时，改变控件的背景
			mTabMusic.setBackgroundDrawable(select);
			if (mFragmentMusic == null) {
				mFragmentMusic = new FileFragmentMusic(FileCategoryHelper.FileCategory.Music);
				transaction.add(R.id.content, mFragmentMusic);
			} else {
				transaction.show(mFragmentMusic);
			}
			break;
		}
		// The hide calls and the add or show are committed together, so after the transaction runs
		// only the chosen fragment is visible.
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		Drawable unSelect = getBaseContext().getResources().getDrawable(R.drawable.fragment_bg_unselect);
		mTabVideo.setBackgroundDrawable(unSelect);
		mTabImage.setBackgroundDrawable(unSelect);
		mTabMusic.setBackgroundDrawable(unSelect);
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mFragmentVideo != null) {
			transaction.hide(mFragmentVideo);
		}
		if (mFragmentImage != null) {
			transaction.hide(mFragmentImage);
		}
		if (mFragmentMusic != null) {
			transaction.hide(mFragmentMusic);
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// If the visible fragment's onBack returns true, the press is consumed; otherwise it falls
		// to the default back handling. The fragment read here always exists, because the index
		// changes only through setTabSelection, which creates that tab's fragment.
		if (mCurFragmentIndex == 0){
			if (mFragmentImage.onBack()) {
				return;
			} 
		}else if (mCurFragmentIndex == 1){
			if (mFragmentVideo.onBack()) {
				return;
			} 
		}else if (mCurFragmentIndex == 2){
			if (mFragmentMusic.onBack()) {
				return;
			} 
		}
		super.onBackPressed();
	}

}
