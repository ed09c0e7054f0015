/*
 * Shows the local address book tab: a contact list with an alphabet quick index bar and a floating
 * letter. The fragment is the view for LocalContactPresenter, which supplies contacts through
 * setContacts and index letters through setLetters. It is also the listener for
 * QuickAlphabeticBar: a picked letter goes to the presenter's searchContacts, and the floating
 * letter is hidden on onQuickAction. As in the call log tab, the root view is built once and
 * detached from its old parent before it is returned.
 */
package com.calnolor.jttxl.ui.voip.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.bean.ContactLocationBean;
import com.calnolor.jttxl.managecompany.model.IQuickListener;
import com.calnolor.jttxl.managecompany.presenter.ILocalContactPresenter;
import com.calnolor.jttxl.managecompany.presenter.impl.LocalContactPresenter;
import com.calnolor.jttxl.managecompany.view.ILocalContactView;
import com.calnolor.jttxl.managecompany.view.impl.ContactAdapter;
import com.calnolor.jttxl.managecompany.view.impl.QuickAlphabeticBar;

import java.util.List;

/**
 * 本地通讯录 fragment
 */
public class LocalContactFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, IQuickListener, ILocalContactView {
    private View rootView;
    private ListView listView;
    private TextView alphaText;
    private QuickAlphabeticBar alphaBar;
    private ContactAdapter contactAdapter;
    private String tag = LocalContactFragment.class.getSimpleName();
    private ILocalContactPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_local_contact, null);
            findViews();
            // Runs after findViews so the adapter, list and alphabet bar exist before the
            // presenter is built with this fragment as its view.
            initPresenter();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    private void findViews() {
        listView = (ListView) rootView.findViewById(R.id.contact_list);
        alphaText = (TextView) rootView.findViewById(R.id.alpha);
        alphaBar = (QuickAlphabeticBar) rootView.findViewById(R.id.quick_alpha);

        // Created empty; it gets its rows only through setContacts.
        contactAdapter = new ContactAdapter();
        listView.setAdapter(contactAdapter);
    }

    private void initPresenter() {
        presenter = new LocalContactPresenter(this,getActivity());
        listView.setOnItemClickListener(this);
    }

    // ----------------显示浮框-------------------------------------------------------------------
    @Override
    public void setSelectedLetter(String letter) {
        // The floating letter is made visible on the first selection, and later calls only change
        // its text.
        if (alphaText.getVisibility() != View.VISIBLE) {
            alphaText.setVisibility(View.VISIBLE);
        }
        alphaText.setText(letter);
    }

    @Override
    public void scrollToLetter(int position) {
        // Jumps the list to the given row without smooth scrolling.
        listView.setSelection(position);
    }

    @Override
    public ContactLocationBean getContact(int position) {
        return contactAdapter.getContact(position);
    }

    @Override
    public void setContacts(List<ContactLocationBean> contacts) {
        contactAdapter.setContacts(contacts);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            default:
                break;
        }
    }


    // ----------------隐藏浮框-------------------------------------------------------------------
    public void hideAlpha() {
        alphaText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setLetters(String[] letters) {
        // Registers this fragment as the bar's listener, so letter picks come back through
        // onQuickSelect and onQuickAction.
        alphaBar.setup(this, letters);

    }

    @Override
    public void onQuickSelect(String letter) {
        // The letter goes straight to the presenter; this fragment does no search itself.
        presenter.searchContacts(letter);
    }

    @Override
    public void onQuickAction() {
        // INVISIBLE keeps the floating letter's space in the layout, so showing it again does not
        // shift other views.
        hideAlpha();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row comes from the list's adapter and is cast to ContactLocationBean. Spaces are
        // removed from the phone number, so "123 456" becomes "123456".
        ContactLocationBean contactBean = (ContactLocationBean) parent.getItemAtPosition(position);
        String contactName = contactBean.getName();
        String mobile = contactBean.getPhoneNum().replace(" ", "");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }


}
