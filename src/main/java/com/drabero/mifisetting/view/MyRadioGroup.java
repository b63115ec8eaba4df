package com.drabero.mifisetting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组，RadioButton 可以嵌套在任意层的子布局中
 * Keeps one RadioButton checked among all the RadioButtons found under it when they are added.
 */
public class MyRadioGroup extends LinearLayout {

    private RadioButton checkedButton = null;
    private boolean protect = false;
    private OnCheckedChangeListener listener = null;

    private CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (protect) {
                return;
            }
            if (!isChecked) {
                if (buttonView == checkedButton) {
                    checkedButton = null;
                }
                return;
            }
            // 先更新状态，再回调
            protect = true;
            if (checkedButton != null && checkedButton != buttonView) {
                checkedButton.setChecked(false);
            }
            protect = false;
            checkedButton = (RadioButton) buttonView;
            if (listener != null) {
                listener.onCheckedChanged(MyRadioGroup.this, buttonView.getId());
            }
        }
    };

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        findRadioButtons(child);
        super.addView(child, index, params);
    }

    // 子布局在加入本组之前已经填充完毕，这里遍历它的整棵子树
    private void findRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked()) {
                if (checkedButton != null) {
                    checkedButton.setChecked(false);
                }
                checkedButton = button;
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findRadioButtons(group.getChildAt(i));
            }
        }
    }
}
