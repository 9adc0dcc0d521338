package com.jaltano.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;

import org.json.JSONObject;

/**
 * 个人中心：显示当前账号，提供修改密码、绑定/解绑手机、实名认证入口和切换账号。
 * 账号状态来自 user/info，子页面通过静态 set 方法更新，回到本页时刷新。
 */
@SuppressLint("NewApi")
public class AccountActivity extends Activity {

    /** 显示的账号名 */
    private static String userName = "";
    /** 服务器返回的账号名，解绑手机后账号改为此名 */
    private static String serverUserName = "";
    /** 本地保存的明文密码 */
    private static String pass = "";
    /** 绑定的手机号 */
    private static String tel = "";
    /**
     * All state is static, so sub-pages can update it through the static setters while this page
     * is covered. isBindPhone picks the label and status of row 1.
     */
    private static boolean isBindPhone;
    /** 实名信息 */
    private static String name = "";
    private static String idCard = "";

    private Activity mActivity;

    private Button btn_back;
    /** 切换账号 */
    private Button btn_sa;
    private TextView tv_user_name;
    private MyListView listView;
    private AccountItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(this, "bn_activity_account"));

        mActivity = AccountActivity.this;

        // 设置屏幕方向
        this.setRequestedOrientation(SdkInfo.getInstance().getOrientation());

        // Order matters: initOnClick needs the views from initView, and initData starts a request
        // whose callback calls refresh on the adapter.
        initView();
        initOnClick();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 刚绑定的手机号还不知道，重新读取一次账号信息
        if (isBindPhone && TextUtils.isEmpty(tel)) {
            loadUserInfo();
        }
        // Refresh every time so changes made by sub-pages through the setters show at once; the
        // reload above refreshes again when it answers.
        refresh();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        btn_back = findViewById(UIManager.getID(mActivity, "bn_float_btn_account_back"));
        btn_sa = findViewById(UIManager.getID(mActivity, "bn_float_btn_account_sa"));
        tv_user_name = findViewById(UIManager.getID(mActivity, "bn_float_btn_account_user_name"));
        listView = findViewById(UIManager.getID(mActivity, "bn_float_btn_account_listView"));

        adapter = new AccountItemAdapter();
        listView.setSelector(UIManager.getDrawable(mActivity, "bn_list_item_click"));
        listView.setAdapter(adapter);
    }

    /**
     * 初始化控件事件
     */
    public void initOnClick() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_sa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page closes right after the switch is started, whatever its result.
                UnionSDK.getInstance().switchingAccount(mActivity);
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row label is the type sent to ResetPassActivity. The 绑定手机 row sends only the
                // type, with no extras.
                String type = getItemType(position);
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                if (type.equals("修改密码")) {
                    bundle.putString("pass", pass);
                } else if (type.equals("解绑手机")) {
                    bundle.putString("user_name", serverUserName);
                    bundle.putString("tel", tel);
                } else if (type.equals("实名认证")) {
                    bundle.putString("name", name);
                    bundle.putString("id_card", idCard);
                }
                Intent intent = new Intent(mActivity, ResetPassActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据：当前账号、保存的明文密码，再向服务器查询绑定和实名状态
     */
    public void initData() {
        // Clear the server fields first, so a previous account's values never show while the new
        // query is pending.
        userName = UserManager.getInstance().getUserInfo().getUserName();
        serverUserName = "";
        tel = "";
        isBindPhone = false;
        name = "";
        idCard = "";

        // Stored plain password; it stays empty when nothing is stored or the key is absent.
        pass = "";
        Bundle stored = UserManager.getInstance().getStoredUserInfo(mActivity);
        if (stored != null) {
            pass = stored.getString("normalPass", "");
        }

        loadUserInfo();
    }

    private void loadUserInfo() {
        // Only a REAL_NAME result updates state; any other code leaves the cleared values.
        UserAction.getInstance().checkRealName(UserManager.getInstance().getUserInfo().getUserName(), new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i("AccountActivity checkRealName, retCode: " + retCode + ", data: " + data);
                if (retCode == Constants.User.REAL_NAME) {
                    serverUserName = data.optString("user_name");
                    name = data.optString("name");
                    idCard = data.optString("id");
                    tel = data.optString("tel");
                    // Binding is inferred from tel alone: an empty tel means not bound.
                    isBindPhone = !TextUtils.isEmpty(tel);
                    refresh();
                }
            }
        });
    }

    /**
     * 按当前状态刷新账号名和列表
     */
    private void refresh() {
        tv_user_name.setText(userName);
        adapter.notifyDataSetChanged();
    }

    /**
     * 每一行对应的页面类型
     */
    private String getItemType(int position) {
        // Row order is fixed: 0 is password, 1 is phone, and anything else is real-name. It must
        // match the order of icon_item.
        switch (position) {
            case 0:
                return "修改密码";
            case 1:
                return isBindPhone ? "解绑手机" : "绑定手机";
            default:
                return "实名认证";
        }
    }

    /**
     * 修改密码成功后保存新的明文密码
     */
    public static void setNewPass(String newPass) {
        // Called by a sub-page; the next password page receives this value.
        pass = newPass;
    }

    public static void setRealNameData(String realName, String realIdCard) {
        name = realName;
        idCard = realIdCard;
    }

    /**
     * "解绑手机" 表示手机已解绑，"绑定手机" 表示已绑定了手机
     */
    public static void setBindPhoneData(String type) {
        // Unbinding clears tel. Binding leaves tel empty, so onResume reloads to fetch the new
        // number. Any other string changes nothing.
        if ("解绑手机".equals(type)) {
            isBindPhone = false;
            tel = "";
        } else if ("绑定手机".equals(type)) {
            isBindPhone = true;
        }
    }

    public static void setUserName(String newName) {
        userName = newName;
    }

    /**
     * 个人中心列表的adapter
     */
    public class AccountItemAdapter extends BaseAdapter {

        /**
         * Three icons in getItemType order; the array length sets the row count.
         */
        private int[] icon_item = {
                UIManager.getDrawable(mActivity, "bn_btn_reset_pass"),
                UIManager.getDrawable(mActivity, "bn_btn_bind_phone"),
                UIManager.getDrawable(mActivity, "bn_btn_real_name")};

        @Override
        public int getCount() {
            return icon_item.length;
        }

        @Override
        public Object getItem(int position) {
            return getItemType(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, so every field is set on each call, including the bindPhone
            // visibility.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(UIManager.getLayout(mActivity, "bn_lv_account_item"), parent, false);
                holder = new ViewHolder();
                holder.layout = convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_item_layout"));
                holder.icon = convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_item_icon"));
                holder.image = convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_item_image"));
                holder.name = convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_item_name"));
                holder.bindPhone = convertView.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_item_bindPhone"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 最后一行使用底部背景，其余使用顶部背景
            if (position == getCount() - 1) {
                holder.layout.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_account_button_bottm"));
            } else {
                holder.layout.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_account_button_top"));
            }
            holder.icon.setImageResource(icon_item[position]);
            holder.image.setImageResource(UIManager.getDrawable(mActivity, "bn_back_icon"));
            holder.name.setText(getItemType(position));

            // 只有手机一行显示绑定状态
            if (position == 1) {
                holder.bindPhone.setVisibility(View.VISIBLE);
                holder.bindPhone.setText(isBindPhone ? "已绑定" : "未绑定");
            } else {
                holder.bindPhone.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * A row's views, kept in the row's tag.
     */
    static class ViewHolder {
        View layout;
        ImageView icon;
        ImageView image;
        TextView name;
        TextView bindPhone;
    }
}
