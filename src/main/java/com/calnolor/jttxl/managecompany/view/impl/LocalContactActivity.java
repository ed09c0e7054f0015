/*
 * Lists the phone's contacts in a ListView beside an alphabet bar, acting as the view for
 * LocalContactPresenter. The presenter feeds data in through setContacts and setLetters. Touching
 * the bar calls onQuickSelect, which asks the presenter to search by the touched letter; the
 * presenter answers with setSelectedLetter and scrollToLetter, which show a large letter hint and
 * jump the list. Lifting the finger fires onQuickAction, which hides the hint, and row taps pass
 * the row position to the presenter.
 */
package com.calnolor.jttxl.managecompany.view.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.bean.ContactLocationBean;
import com.calnolor.jttxl.managecompany.model.IQuickListener;
import com.calnolor.jttxl.managecompany.presenter.ILocalContactPresenter;
import com.calnolor.jttxl.managecompany.presenter.impl.LocalContactPresenter;
import com.calnolor.jttxl.managecompany.view.ILocalContactView;
import com.calnolor.jttxl.ui.BaseActivity;

import java.util.List;

/**
 * 本地联系人类.
 */
public class LocalContactActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, IQuickListener,
        ILocalContactView {

    private ListView contactList;
    private TextView alphaHint;
    private QuickAlphabeticBar quickAlphaBar;
    private ContactAdapter adapter;
    private ILocalContactPresenter presenter;

    /**
     * Views are bound before the presenter is made, since the presenter is handed this view and
     * may call back into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_contact);
        initViews();
        initPresenter();
    }

    private void initViews() {
        contactList = (ListView) findViewById(R.id.contact_list);
        alphaHint = (TextView) findViewById(R.id.alpha);
        quickAlphaBar = (QuickAlphabeticBar) findViewById(R.id.quick_alpha);
        // GONE rather than INVISIBLE, so the update text takes no space in the top bar.
        findViewById(R.id.ll_upadte_tv).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.phone_contact);
        adapter = new ContactAdapter();
        contactList.setAdapter(adapter);
    }

    private void initPresenter() {
        presenter = new LocalContactPresenter(this, this);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        contactList.setOnItemClickListener(this);
    }

    @Override
    public void setSelectedLetter(String letter) {
        // The hint appears on the first letter of a touch and stays visible until hideAlphaHint
        // runs when the finger lifts.
        if (alphaHint.getVisibility() != View.VISIBLE) {
            alphaHint.setVisibility(View.VISIBLE);
        }
        alphaHint.setText(letter);
    }

    /**
     * index is a list row position; setSelection jumps the list so that row is shown.
     */
    @Override
    public void scrollToLetter(int index) {
        contactList.setSelection(index);
    }

    /**
     * Reads from the adapter, so index refers to whatever list setContacts last supplied.
     */
    @Override
    public ContactLocationBean getContact(int index) {
        return adapter.getContact(index);
    }

    @Override
    public void setContacts(List<ContactLocationBean> contacts) {
        adapter.setContacts(contacts);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.a_topbar_left_btn:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    /**
     * INVISIBLE keeps the hint's space, so the layout does not shift when it reappears.
     */
    public void hideAlphaHint() {
        alphaHint.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setLetters(String[] sectionArray) {
        // This activity becomes the bar's listener, so its touches reach onQuickSelect and
        // onQuickAction; an array longer than the bar's 27-entry alphabet is ignored, and the bar
        // keeps its previous letters.
        quickAlphaBar.setup(LocalContactActivity.this, sectionArray);
    }

    @Override
    public void onQuickSelect(String name) {
        presenter.searchContacts(name);
    }

    @Override
    public void onQuickAction() {
        hideAlphaHint();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Only the position is passed on; the presenter can fetch the row's contact through
        // getContact.
        presenter.loadContactsByType(position);
    }

}
