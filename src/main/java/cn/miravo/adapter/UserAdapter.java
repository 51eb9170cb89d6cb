/*
 * Backs a list of accounts that have logged in before; each row shows a login name and a clear
 * icon. Tapping the name passes its UserBean to ItemCallback.clickItem. Tapping the icon removes
 * the bean from the list given to the constructor, which the adapter keeps and changes in place,
 * then redraws, deletes the bean's database row through the DAO session, and finally calls
 * clearItem.
 */
package cn.miravo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miravo.MiravoApplication;
import cn.miravo.R;

import com.miravo.database.bean.UserBean;

import java.util.List;

/**
 * 登录过的帐号列表, 可选择或清除
 */
public class UserAdapter extends BaseAdapter {

    private List<UserBean> userBeans;
    private ItemCallback itemCallback;

    public UserAdapter(List<UserBean> userBeans) {
        this.userBeans = userBeans;
    }

    public void setItemCallback(ItemCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return userBeans != null ? userBeans.size() : 0;
    }

    @Override
    public UserBean getItem(int position) {
        // Positions at or past the count give null instead of throwing.
        return position < getCount() ? userBeans.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Reuses the holder of a recycled row that carries one; otherwise it inflates item_user
        // and tags the new row with a fresh holder.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_textView);
            viewHolder.clearImageView = (ImageView) convertView.findViewById(R.id.clear_imageView);
            convertView.setTag(viewHolder);
        }

        final UserBean userBean = getItem(position);
        viewHolder.nameTextView.setText(userBean.getLoginName());
        // Listeners are set again on every bind so they capture this row's UserBean, not the one
        // the recycled view showed before.
        viewHolder.nameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemCallback != null) {
                    itemCallback.clickItem(userBean);
                }
            }
        });
        viewHolder.clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先移除此行并删除此帐号记录, 回调中可据getCount()判断列表是否已空
                userBeans.remove(userBean);
                notifyDataSetChanged();
                // The delete runs on the thread handling the click.
                MiravoApplication.getDaoSession().getUserBeanDao().delete(userBean);
                if (itemCallback != null) {
                    itemCallback.clearItem(userBean);
                }
            }
        });
        return convertView;
    }

    /**
     * Set through setItemCallback; while it is null, both taps still update the list and database
     * but report nothing.
     */
    public interface ItemCallback {

        void clickItem(UserBean userBean);

        void clearItem(UserBean userBean);
    }

    private static class ViewHolder {
        private TextView nameTextView;
        private ImageView clearImageView;
    }
}
