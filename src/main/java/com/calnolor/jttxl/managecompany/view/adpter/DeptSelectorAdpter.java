/*
 * Lists selectable departments, each row holding a radio button labelled with the department name
 * and an open control. The presenter is injected separately from the data. Each bind reattaches
 * click listeners that report the row's current department to the presenter: the open control
 * calls openDept and the radio button calls confirmSelection.
 */
package com.calnolor.jttxl.managecompany.view.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.presenter.IDeptSelectorPresenter;

import java.util.List;

public class DeptSelectorAdpter extends BaseAdapter {
    private List<BaseContactBean> contacts;
    /**
     * Receives row clicks; while it is null, clicks are either not wired or ignored.
     */
    private IDeptSelectorPresenter presenter;

    /**
     * 设置数据
     */
    public void setContacts(List<BaseContactBean> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    /**
     * 设置界面逻辑控制器
     */
    public void setPresenter(IDeptSelectorPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        // Null data counts as an empty list.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    /**
     * 获取指定位置的联系人数据
     */
    public BaseContactBean getContact(int position) {
        return contacts.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {

            View contactItem;

                contactItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dept_seletor_item, null);
            holder = new ViewHolder();

            holder.radioButton = (RadioButton) contactItem.findViewById(R.id.radio);
            holder.openView =  contactItem.findViewById(R.id.open);
            contactItem.setTag(holder);
            convertView = contactItem;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(getContact(position));
        return convertView;
    }

    class ViewHolder {
        RadioButton radioButton;
        View openView;
        /**
         * Department currently bound to this recycled row; the listeners read it at click time, so
         * they act on the latest bound item.
         */
        BaseContactBean contact;

        /**
         * 绑定数据
         */
        public void bind(BaseContactBean bean) {
            contact = bean;
            // The open listener is wired only if a presenter is already set when the row binds;
            // rows bound earlier get no listener until they rebind.
            if (openView != null && presenter != null) {
                openView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.openDept(contact);
                    }
                });
            }
            if (radioButton != null) {
                radioButton.setText(bean.getName());
                // Unlike the open control, this listener is set on every bind and checks for a
                // presenter only when clicked.
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (presenter != null) {
                            presenter.confirmSelection(contact);
                        }
                    }
                });
            }
        }
    }

}
