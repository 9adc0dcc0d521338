/*
 * Backs a list of saved accounts with one row per account. Each row shows the account's "name" and
 * "time_2" entries and a parsed form of its "info" entry, all read from a static list of maps.
 * Every adapter instance reads from that same list, and updateData replaces it. The row count is
 * fixed once, in the constructor. A row's delete button removes that account through UserManager,
 * then calls three static UserLoginFragment methods to close the popup, set the edit text and
 * refresh the list.
 */
package com.jaltano.sdk.union.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.ui.UserLoginFragment;
import com.jaltano.sdk.union.ui.res.UIManager;

import java.util.List;
import java.util.Map;

/**
 * 用户列表的item的adapter
 */

public class UserInfoItemAdapter extends BaseAdapter {

    /**
     * Static, so replacing it through updateData changes what every existing adapter shows, while
     * each adapter keeps its own size.
     */
    private static List<Map<String, Object>> user_list;   //静态，通过updateData直接替换列表
    private Activity mActivity;
    private int size;

    /**
     * Caps the row count at 30 when the "isMoveYhInfo" preferences file has any entry, and at 3
     * when it has none. For example, 5 saved accounts give 5 rows in the first case and 3 in the
     * second.
     */
    @SuppressLint("WrongConstant")
    public UserInfoItemAdapter(Activity activity, List<Map<String, Object>> id_password_list) {
        user_list = id_password_list;
        mActivity = activity;
        // Only whether the file has any entry matters, not what the entries are.
        if (mActivity.getSharedPreferences("isMoveYhInfo", Context.MODE_MULTI_PROCESS).getAll().size() > 0) {
            if (id_password_list.size() < 30) {
                size = id_password_list.size();
            } else {
                size = 30;
            }
        } else {
            if (id_password_list.size() > 3) {
                size = 3;
            } else {
                size = id_password_list.size();
            }
        }
    }

    @Override
    public int getCount() {
        // Returns the count computed in the constructor; updateData does not recompute it.
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the account map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so one is inflated and its views
        // are cached in a ViewHolder tag; otherwise the cached holder is reused.
        if (convertView == null) {
            //convertView 就是一个个的item，也即账号的item。 这里先由xml布局加载整个item。
            convertView = LayoutInflater.from(mActivity).inflate(UIManager.getLayout(mActivity, "bn_lv_login_unfold"), parent, false);
            /*重点：一种优化*/
            holder = new ViewHolder(); //用ViewHolder保存每个item的控件
            holder.name = convertView.findViewById(UIManager.getID(mActivity, "bn_login_unfold_user_name"));
            holder.info = convertView.findViewById(UIManager.getID(mActivity, "bn_login_game_info"));
            holder.time = convertView.findViewById(UIManager.getID(mActivity, "bn_login_unfold_time"));
            holder.delete = convertView.findViewById(UIManager.getID(mActivity, "bn_login_unfold_clear"));
            convertView.setTag(holder);//把holder绑定到item上，复用时取出
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        //holder 保存了每一个item的view，下面直接对获取的元素赋值即可。
        holder.name.setText(user_list.get(position).get("name").toString());
        holder.time.setText(user_list.get(position).get("time_2").toString());
        String info = user_list.get(position).get("info").toString();
        if (!TextUtils.isEmpty(info)) {
            // Splits on a space, a bar and a space. "abc | r1" gives 2 parts, so the info view
            // shows "abc | r1". Three parts put part 1 in the info view and parts 2 and 3 into the
            // time view. Any other count shows the whole string.
            String[] temp = info.split("\\ \\|\\ ");
            // The time size is reset to 12 sp on each bind because a reused row may still carry
            // the 10 sp set by the three-part branch.
            holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            if (temp.length == 1) {
                holder.info.setText(String.format("( 原账号 : %1$s | 暂无角色名 )", temp[0]));
            } else if (temp.length == 2) {
                holder.info.setText(String.format("( 原账号 : %1$s | %2$s )", temp[0], temp[1]));
            } else if (temp.length == 3) {
                holder.info.setText(String.format("( 原账号 : %1$s )", temp[0]));
                holder.time.setText(String.format("( %1$s | %2$s )", temp[1], temp[2]));
                holder.time.setTextSize(10);
            } else {
                holder.info.setText(String.format("( 原账号 : %1$s )", info));
            }
            holder.info.setTextSize(10);
        } else {
            // A text size of 0 keeps the info view in the layout but leaves it showing no readable
            // text.
            holder.info.setTextSize(0);
            holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        //设置点击事件
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除该账号的保存信息
                UserManager.getInstance().deleteUserInfo(mActivity, user_list.get(position).get("name").toString());
                UserLoginFragment.closePopupWindow();
                //直接展示下面的名字,delete之后回调
                UserLoginFragment.updateEditText(user_list.get(position).get("name").toString());
                //更新listview
                UserLoginFragment.updateListView();

            }
        });
        return convertView;
    }

    public static void updateData(List<Map<String, Object>> mylist) {
        user_list = mylist;
    }

    /**
     * Caches the four child views of one row, so findViewById runs only when a row is inflated.
     */
    private class ViewHolder {
        public TextView name;
        public TextView info;
        public TextView time;
        private Button delete;
    }

}
