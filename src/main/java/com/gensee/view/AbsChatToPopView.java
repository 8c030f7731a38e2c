/*
 * Builds a focusable popup that holds a list of user names and shows it below an anchor view.
 * Clicking an entry reports its list position to the selector and dismisses the popup. The
 * selector is told when the popup opens and, on any dismissal, when it closes. The user list is
 * kept by reference and re-read on each show or update.
 */
package com.gensee.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gensee.routine.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择聊天对象的弹出列表：第 0 项为公聊，其余为可私聊的人
 */
public abstract class AbsChatToPopView {
    private final List<UserInfo> users;
    private final InterfaceSelarctorName selector;
    private final ArrayAdapter<String> adapter;
    private final PopupWindow popupWindow;

    public interface InterfaceSelarctorName {
        void sendToChatOther(int selectIndex);

        void selectStatus(boolean status);
    }

    protected AbsChatToPopView(View anchor, InterfaceSelarctorName selector, List<UserInfo> users) {
        this.users = users;
        this.selector = selector;
        adapter = new ArrayAdapter<String>(anchor.getContext(), getItemLayoutId(), new ArrayList<String>());
        ListView listView = new ListView(anchor.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the index into users. popupWindow is read here only at click
                // time, after the constructor has assigned it.
                AbsChatToPopView.this.selector.sendToChatOther(position);
                popupWindow.dismiss();
            }
        });
        // Width follows the anchor when it is already measured, otherwise it wraps content;
        // passing true makes the popup focusable.
        popupWindow = new PopupWindow(listView, anchor.getWidth() > 0 ? anchor.getWidth()
                : ListView.LayoutParams.WRAP_CONTENT, ListView.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs after an item click and after any other dismissal alike, so the closed
                // status is always reported.
                AbsChatToPopView.this.selector.selectStatus(false);
            }
        });
    }

    /** 列表项布局，只含一个 TextView */
    protected abstract int getItemLayoutId();

    private void refreshUsers() {
        adapter.clear();
        for (UserInfo user : users) {
            adapter.add(user.getName());
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void showPopWindow(View anchor) {
        refreshUsers();
        popupWindow.showAsDropDown(anchor);
        selector.selectStatus(true);
    }

    public void updateUserPopWindow(View anchor) {
        refreshUsers();
        // Keeps the current size and re-anchors to the given view after the names are refreshed.
        popupWindow.update(anchor, popupWindow.getWidth(), popupWindow.getHeight());
    }
}
