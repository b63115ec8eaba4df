/*
 * Shows the messages stored locally for the phone number passed in the "number" extra, in a
 * pull-to-refresh list. initData loads them from DBHelper on create, and a pull runs the same
 * local query again. The refresh indicator is closed one second after each load. isPullToRefresh
 * decides whether a load jumps to the last row: the first load scrolls there, while a pull keeps
 * the current position.
 */
package com.drabero.mifisetting.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.adapter.SMSDetailAdapter;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.db.DBHelper;
import com.drabero.mifisetting.model.SMSData;

import java.util.List;

public class SMSDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String SYSTEM = "1";
    private static final String USER = "0";
    private static final String SIZE_PAGE = "10";

    private EditText editText;
    private SMSDetailAdapter smsDetailAdapter;
    private PullToRefreshListView msgDetailListView;

    private String number = "";
    private ImageView back = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {
        setContentView(R.layout.activity_sms_detail);
        editText = (EditText) this.findViewById(R.id.et_send_sms);
        msgDetailListView = (PullToRefreshListView) this.findViewById(R.id.lv_of_smd_detail_list);
        findViewById(R.id.btn_feedback).setOnClickListener(this);
        smsDetailAdapter = new SMSDetailAdapter(this);
        msgDetailListView.setAdapter(smsDetailAdapter);
        // No dividers and a fully transparent selector, so tapped rows show no
        // highlight.
        msgDetailListView.getRefreshableView().setDividerHeight(0);
        msgDetailListView
                .getRefreshableView()
                .setSelector(new ColorDrawable(Color.TRANSPARENT));
        msgDetailListView.setOnRefreshListener(pullToRefreshListener);
        // The list can still be scrolled while the refresh indicator is showing.
        msgDetailListView.setScrollingWhileRefreshingEnabled(true);
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSDetailActivity.this.finish();
            }
        });
    }

    /**
     * The flag is set before loading so that getHistorySms keeps the scroll position. Nothing is
     * loaded when number is empty.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> pullToRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(
                PullToRefreshBase<ListView> refreshView) {
            isPullToRefresh = true;
            if(!TextUtils.isEmpty(number))
                getHistorySms(number);
        }
    };

    /**
     * 是否上拉加载
     */
    private boolean isPullToRefresh = false;

    private void initData() {
        isPullToRefresh = false;
        // 获取短信发送方号码
        number = getIntent().getStringExtra("number");
        getHistorySms(number);
    }

    /**
     * 获取短信详情列表
     */
    private void getHistorySms(String number) {
        List<SMSData> ret = DBHelper.getSMSListByNumber(number);
        smsDetailAdapter.setList(ret);
        smsDetailAdapter.notifyDataSetChanged();
        // onRefreshComplete runs 1000 ms after every load, including the first load, which was not
        // started by a pull.
        msgDetailListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                msgDetailListView.onRefreshComplete();
            }
        }, 1000);

        // Scrolling to the last row makes the end of the list visible; a pull skips this so the
        // rows already on screen stay in place.
        if (!isPullToRefresh) {
            msgDetailListView.getRefreshableView().setSelection(msgDetailListView.getRefreshableView().getCount() - 1);
        }
        // The flag is reset after each load, so only a load started by a pull skips the scroll.
        isPullToRefresh = false;
    }

    /**
     * 把新短信加入到适配器
     */
    private void insertListItem(String content, String fromUser, String toUser) {
        SMSData data = new SMSData();
        // After the item is added, the list is scrolled to its last row and the input box is
        // cleared.
        smsDetailAdapter.insertItemInList(data);
        smsDetailAdapter.notifyDataSetChanged();
        msgDetailListView.getRefreshableView().setSelection(msgDetailListView.getRefreshableView().getCount() - 1);
        editText.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_feedback) {
            String content = editText.getText().toString();
        }
    }

    /**
     * 提交
     */
    private void submitFeedback(String content) {

    }

}
