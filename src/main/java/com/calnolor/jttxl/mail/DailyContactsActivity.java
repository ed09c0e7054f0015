/*
 * Lets the user pick mail recipients from a stored contact list, a company directory screen and a
 * search popup, then returns the picked contacts as the activity result. Contacts for the current
 * mail account are loaded from the database, sorted, and shown under a header row. Row taps,
 * broadcasts and the directory picker's result all add to or remove from selectedContacts, where
 * entries are matched by email address. The search popup copies the contact list into allContacts
 * and filters it two ways: a local email-prefix filter, and a background SearchTask that also
 * queries WeixinService. After a change, syncSelectionState copies the selection back into each
 * contact's select flag, and the confirm button shows the selection count.
 */
package com.calnolor.jttxl.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.adapter.DailyContactAdapter;
import com.calnolor.jttxl.mail.adapter.DailyContactAdapter.ViewHolder;
import com.calnolor.jttxl.mail.adapter.GridViewAdapter;
import com.calnolor.jttxl.mail.bean.AttachmentBean;
import com.calnolor.jttxl.mail.bean.DailyContactBean;
import com.calnolor.jttxl.mail.db.DatabaseContactService;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.mail.utils.IThreadListener;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class DailyContactsActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
    private static final String logTag = DailyContactsActivity.class.getSimpleName();

    /**
     * Contacts for the list view, in the order the list shows them after the header row, so list
     * position p maps to index p - 1.
     */
    private List<DailyContactBean> contacts = new ArrayList<DailyContactBean>();

    /**
     * Snapshot of contacts taken each time the search popup opens; both search inputs read from it
     * rather than from contacts.
     */
    private List<DailyContactBean> allContacts;

    private DailyContactAdapter contactAdapter;

    private ListView contactsListView;

    private Button cancelButton;

    private Button confirmButton;
    
	private BroadSelect selectReceiver;

	private View headerView;

    private Button addButton;

    private Button doneButton;
    private LinearLayout searchResultLayout;
    private LinearLayout contentLayout;
    private LinearLayout searchLayout;
    /**
     * Counts toggles made in the popup's result list and drives the done button label; it is reset
     * to zero when the header search row is tapped and set to the selection size when the popup is
     * built.
     */
    private int selectedCount;
    private EditText searchEdit;
    private ImageView clearSearchButton;
    private EditText receiverEdit;
    private RelativeLayout noResultLayout;

    private String userAccount;
    
    private GridViewAdapter<AttachmentBean> gridAdapter = null;
    private ArrayList<DailyContactBean> emailContacts = new ArrayList<DailyContactBean>();
    private DailyContactAdapter emailAdapter;
    private DailyContactAdapter searchAdapter;
    private ArrayList<DailyContactBean> searchResults = new ArrayList<DailyContactBean>();

    /**
     * The picked recipients. containsEmail is checked before every add, so each email address
     * appears at most once.
     */
    private ArrayList<DailyContactBean> selectedContacts = new ArrayList<DailyContactBean>();

    /**
     * Null whenever the popup is not showing, because the dismiss listener clears it, so each
     * showSearchPopup call builds a new popup and fresh listeners.
     */
    private PopupWindow searchPopup;
    private WeixinService weixinService = new WeixinService();
    private SearchTask searchTask;

    /**
     * The pattern allows an empty match, so the blank check above is what makes "" and "  " return
     * false; "12" gives true and "1a" gives false.
     */
    public static boolean isNumeric(String str) {
        if (str == null || "".equals(str.trim())) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_contact);
        initViews();
        initData();
    }

    private void initData() {
    	selectReceiver = new BroadSelect();
        userAccount = MailConfigModel.getUserName();
        // Loaded for the account name from MailConfigModel, so selections start empty and flags
        // come from whatever the database holds.
        contacts = DatabaseContactService.getInstance(DailyContactsActivity.this).getContacts(userAccount);
		Collections.sort(contacts);
        contactAdapter.setContacts(contacts);
        // The receiver is registered only for the "daily_select" action, and onDestroy unregisters
        // it.
        registerReceiver(selectReceiver, new IntentFilter("daily_select"));
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.daily_cancle_btn);
        confirmButton = (Button) findViewById(R.id.daily_confirm_btn);
        contactsListView = (ListView) findViewById(R.id.contacts_lv);
        contactsListView.setOnItemClickListener(this);
        headerView = getLayoutInflater().inflate(R.layout.daily_contact_head_layout, null);
        // The header takes list position 0, which is why onItemClick skips position 0 and
        // subtracts one.
        contactsListView.addHeaderView(headerView);
        contactAdapter = new DailyContactAdapter(DailyContactsActivity.this);
        contactsListView.setAdapter(contactAdapter);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        initHeaderListeners();
    }
    
	private void initHeaderListeners() {
		headerView.findViewById(R.id.daily_company_ll).setOnClickListener(this);
		headerView.findViewById(R.id.daily_search_ll).setOnClickListener(this);
		
	}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.daily_cancle_btn) {
            finish();
        } else if (v.getId() == R.id.daily_confirm_btn) {
            // With nothing selected the activity stays open and shows a toast instead of returning
            // an empty result.
            if (selectedContacts.size() == 0) {
                Toast.makeText(DailyContactsActivity.this, "请添加联系人", Toast.LENGTH_LONG).show();
            } else {
                Intent data = new Intent();
                data.putExtra("ContactList", selectedContacts);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else if(v.getId() == R.id.daily_company_ll) {	
        	// Opens the directory picker with an empty name list; request code 2 is the value
        	// onActivityResult checks for.
        	Intent intent = new Intent(this, AddressMainSelectorActivity.class);
			ArrayList<String> emailNames = new ArrayList<String>();
			intent.putStringArrayListExtra("sendName", emailNames);
			intent.putExtra("isAllDepart", true);
			intent.putExtra("type", 2);
			intent.putExtra("initCount", 1);
			intent.putExtra("hideGroup", true);
			startActivityForResult(intent, 2);
		} else if(v.getId() == R.id.daily_search_ll) {
			headerView.findViewById(R.id.daily_search_ll).setVisibility(View.GONE);
			// Opening the search popup restarts the done-button count; showSearchPopup sets it
			// again when it builds the popup.
			selectedCount = 0;
			showSearchPopup();
		} else if(v.getId() == R.id.btn_add) {
			headerView.findViewById(R.id.daily_search_ll).setVisibility(View.VISIBLE);
			syncSelectionState();
			if(searchPopup.isShowing()) {
				searchPopup.dismiss();
			}
			if(selectedContacts.size() > 0) {
				confirmButton.setText("添加(" + selectedContacts.size() + ")");
				confirmButton.setEnabled(true);
			} else {
				confirmButton.setText("添加");
				confirmButton.setEnabled(false);
			}
		} else if(v.getId() == R.id.btn_confirm) {
			headerView.findViewById(R.id.daily_search_ll).setVisibility(View.VISIBLE);
			syncSelectionState();
			if(searchPopup.isShowing()) {
				searchPopup.dismiss();
			}
			if(selectedContacts.size() > 0) {
				confirmButton.setText("添加(" + selectedContacts.size() + ")");
				confirmButton.setEnabled(true);
			} else {
				confirmButton.setText("添加");
				confirmButton.setEnabled(false);
			}
		} else if (v.getId() == R.id.btn_search_clear) {
            // Clearing the search text also fires the search watcher, which clears the results and
            // hides the result area again.
            if (searchResults != null && searchResults.size() > 0) {
                searchResults.clear();
            }
            searchResultLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            clearSearchButton.setVisibility(View.GONE);
            searchEdit.setText("");
        }
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
    	if(position != 0) {
    		ViewHolder holder = (ViewHolder) view.getTag();
   		
    		// 获取相应Contact被点击实体
    		DailyContactBean contact = contacts.get(position - 1);
    		// The flag before the toggle decides the branch below: a previously unselected contact
    		// is added, a previously selected one is removed.
    		boolean select = contact.isSelect();
    		//修改数据
    		contact.setSelect(!select);
    		// The row view is updated directly through its ViewHolder, so the adapter does not
    		// have to refresh for the colour and icon to change.
    		if(contact.isSelect()) {
    			holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.search_item_selected));
    			holder.selectIcon.setImageResource(R.drawable.daily_select_img);
    		} else {
    			holder.itemLayout.setBackgroundColor(Color.WHITE);
    			holder.selectIcon.setImageResource(R.drawable.daily_no_select_img);
    		}
    		if(!select) {
    			 if(!containsEmail(contact.getEmailAddr())) {
                     selectedContacts.add(contact);
                 }
    		    } else {
    			// Removal compares email addresses, not object identity, because selectedContacts
    			// can hold beans built elsewhere, such as those from the directory picker.
    			for(int i =0;i <selectedContacts.size();i++){
    				DailyContactBean mailContact = selectedContacts.get(i);
    				if(contact.getEmailAddr().equals(mailContact.getEmailAddr()))  {
	    				 selectedContacts.remove(i);
	    			 }
    				 
    			 }	     
    		}
			
    		if(selectedContacts.size() > 0) {
				confirmButton.setText("添加(" + selectedContacts.size() + ")");
				confirmButton.setEnabled(true);
			} else {
				confirmButton.setText("添加");
				confirmButton.setEnabled(false);
			}
    	}
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with a "sendNames" list is handled here; anything else goes straight
		// to the superclass.
		if (requestCode != 2 || data == null || data.getStringArrayListExtra("sendNames") == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		ArrayList<String> emails = data.getStringArrayListExtra("sendNames");
		int i;
		int max = emails.size();
		for (i = 0; i < max; i++) {
		    String email = emails.get(i);
			DailyContactBean DailyContactBean = new DailyContactBean();
			if(!CommonUtils.isEmpty(email)) {
			   if(!containsEmail(email)) {
	                 if((emails.get(i).split("#",-1).length >4)){
			     	 if((StringUtils.isNotEmpty(emails.get(i).split("#",-1)[4]))){
	                     DailyContactBean.setEmailAddr(emails.get(i).split("#",-1)[4]);
	                     // The telephone number field is filled with the signed-in mail user name,
	                     // not a value taken from the record.
	                     DailyContactBean.setTelNum(MailConfigModel.getUserName());
	                     DailyContactBean.setContactName(emails.get(i).split("#")[0]);
	                     selectedContacts.add(DailyContactBean);
			     	 }
			     }
		     }
			}
		}
		// Beans from the directory match the list contacts only by email, so the flags are rebuilt
		// to show directory picks as selected in the main list.
		syncSelectionState();
		if(selectedContacts.size() > 0) {
			confirmButton.setText("添加(" + selectedContacts.size() + ")");
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setText("添加");
			confirmButton.setEnabled(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * 打开查询PopupWindow
     */
    public void showSearchPopup() {
    	// A fresh copy on every open, so contacts loaded or flagged since the last open are
    	// visible to the search.
    	allContacts = new ArrayList<DailyContactBean>();
    	allContacts.addAll(contacts);
    	if(searchPopup == null) {
	        final View popupView = getLayoutInflater().inflate(R.layout.daily_contact_select_layout, null);
	        contentLayout = (LinearLayout) popupView.findViewById(R.id.ll_content);
	        searchResultLayout = (LinearLayout) popupView.findViewById(R.id.ll_content1);
	        searchLayout = (LinearLayout) popupView.findViewById(R.id.daily_search);
	        searchEdit = (EditText) popupView.findViewById(R.id.daliy_search_text);
	        clearSearchButton = (ImageView) popupView.findViewById(R.id.btn_search_clear);
	        
	        // Full width, height fitted to its content. A non-null background drawable and
	        // outside-touchable let a tap outside close the popup.
	        searchPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        searchPopup.setTouchable(true);
	        searchPopup.setFocusable(true);
	        searchPopup.setOutsideTouchable(true);
	        searchPopup.setBackgroundDrawable(new BitmapDrawable());
	        searchPopup.setAnimationStyle(R.style.popwin_anim_style_fade);
	        searchPopup.update();
	        searchPopup.setFocusable(true);
	        receiverEdit = (EditText) popupView.findViewById(R.id.edt_receiver);
	        
	        doneButton = (Button) popupView.findViewById(R.id.btn_confirm);
	        addButton = (Button) popupView.findViewById(R.id.btn_add);
	        noResultLayout = (RelativeLayout) popupView.findViewById(R.id.no_search_result);
	        doneButton.setOnClickListener(this);
			popupView.findViewById(R.id.iv_add).setOnClickListener(this);
	        addButton.setOnClickListener(this);
	        clearSearchButton.setOnClickListener(this);
	        popupView.findViewById(R.id.btn_return).setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					headerView.findViewById(R.id.daily_search_ll).setVisibility(View.VISIBLE);
					searchPopup.dismiss();
				}
	        });
	        
	        // Every way of closing the popup ends here: it clears both inputs, hides the keyboard,
	        // nulls searchPopup so the next open rebuilds it, and re-syncs the selection into the
	        // main list and confirm button.
	        searchPopup.setOnDismissListener(new OnDismissListener() {
	
				@Override
				public void onDismiss() {
					searchLayout.setVisibility(View.VISIBLE);
					receiverEdit.setText(null);
					searchEdit.setText(null);
					CommonUtils.hideSoftInput(DailyContactsActivity.this, popupView);
					searchPopup = null;
					headerView.findViewById(R.id.daily_search_ll).setVisibility(View.VISIBLE);
					syncSelectionState();
					if(selectedContacts.size() > 0) {
						confirmButton.setText("添加(" + selectedContacts.size() + ")");
						confirmButton.setEnabled(true);
					} else {
						confirmButton.setText("添加");
						confirmButton.setEnabled(false);
					}
				}
	        });
	        // The email list gets the empty emailContacts list, and the adapter is built with mode
	        // 1, unlike the main and search adapters.
	        emailAdapter = new DailyContactAdapter(DailyContactsActivity.this, 1);
	        emailAdapter.setContacts(emailContacts);
	        ListView emailListView = (ListView) popupView.findViewById(R.id.lv_email);
	        emailListView.setOnItemClickListener(this);
	        emailListView.setAdapter(emailAdapter);
	        
	        searchAdapter = new DailyContactAdapter(DailyContactsActivity.this);
	        searchAdapter.setContacts(searchResults);
	        // Starts the done-button count from the existing selection, so reopening with three
	        // picks shows done with a count of 3.
	        selectedCount = selectedContacts.size();
	        updateDoneButton();
	        ListView indexListView = (ListView) popupView.findViewById(R.id.lv_index_contact);
	        indexListView.setOnItemClickListener(new OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ViewHolder holder = (ViewHolder) view.getTag();
			   		
		    		// 获取相应Contact被点击实体
		    		DailyContactBean contact = searchResults.get(position);
		    		boolean select = contact.isSelect();
		    		//修改数据
		    		contact.setSelect(!select);
		    		if(contact.isSelect()) {
		    			holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.search_item_selected));
		    			holder.selectIcon.setImageResource(R.drawable.daily_select_img);
		    			// The count follows the toggle direction, so selecting and then
		    			// deselecting the same row returns it to its starting value.
		    			selectedCount ++;
		    		} else {
		    			holder.itemLayout.setBackgroundColor(Color.WHITE);
		    			selectedCount --;
		    			holder.selectIcon.setImageResource(R.drawable.daily_no_select_img);
		    		}
			   	    updateDoneButton();	
		    		if(!select) {
			    		if(!containsEmail(contact.getEmailAddr())) {
				    		selectedContacts.add(contact);
				    	}
			        } else {
				    	for(int i =0;i <selectedContacts.size();i++) {
				    		DailyContactBean mailContact = selectedContacts.get(i);
				    		if(contact.getEmailAddr().equals(mailContact.getEmailAddr()))   
				    			selectedContacts.remove(i);	     
				    		}      
			    		}
					
				}
	        });
	        indexListView.setAdapter(searchAdapter);
	        
	        // Focus and the soft keyboard are requested in posted runnables so they run after the
	        // popup's views are attached; the search field runs last, so it normally ends up with
	        // focus.
	        receiverEdit.post(new Runnable() {
	
				@Override
				public void run() {
					receiverEdit.requestFocus(0);
					InputMethodManager imm = (InputMethodManager)receiverEdit.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);  
		            imm.showSoftInput(receiverEdit, 0); 
				}
			});
	        
	        searchEdit.post(new Runnable() {
	        	@Override
				public void run() {
					searchEdit.requestFocus(0);
					InputMethodManager imm = (InputMethodManager)searchEdit.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);  
		            imm.showSoftInput(searchEdit, 0); 
				}
			});
	        
	        searchEdit.addTextChangedListener(new TextWatcher() {
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Sets the old task's cancelled flag so its late results are dropped in
					// showSearchResults; the background work itself is not stopped.
					if (searchTask != null) {
                        searchTask.cancel();
                    }
					noResultLayout.setVisibility(View.GONE);
					String str = s.toString();
                    if(searchResults.size() > 0) {
						searchResults.clear();
					}
					if(str.trim().length() > 0) {
						clearSearchButton.setVisibility(View.VISIBLE);
						searchResultLayout.setVisibility(View.VISIBLE);
						searchTask = new SearchTask();
						// Passing a String[] as the varargs array itself means doInBackground
						// receives that same array, so its cast to String[] succeeds.
						searchTask.execute(new String[]{s.toString()});
					} else {
						if(searchResults.size() > 0) {
							searchResults.clear();
						}
						searchResultLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);
						clearSearchButton.setVisibility(View.GONE);
					}
					
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
	        });
	        
	        receiverEdit.addTextChangedListener(new TextWatcher() {
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Log.d(logTag, "haode");
					String str = s.toString();
					if(searchResults.size() > 0) {
						searchResults.clear();
					}
					if(str.trim().length() > 0) {
						searchResultLayout.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.GONE);
						// Scans from the end of the snapshot and keeps email-prefix matches. The
						// check runs before each add, so at most 40 results are kept: once 40 are
						// held, the next match breaks the loop.
						for(int i = allContacts.size() -1 ; i >= 0; i--) {
							if(allContacts.get(i).getEmailAddr().startsWith(str)) {
								if(searchResults.size() > 39) {
									break;
								}
								searchResults.add(allContacts.get(i));
							}
						}
						searchAdapter.setContacts(searchResults);
					} else {
						if(searchResults.size() > 0) {
							searchResults.clear();
						}
						searchResultLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);
					}
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
	        });
    	}
		// Each open starts on the main content view with the result area hidden.
		searchResultLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		searchPopup.showAtLocation((View) findViewById(R.id.ll_main), Gravity.TOP|Gravity.CENTER, 0, 0);
	}
    
	
	/**
	 * Done with a count replaces the add button once anything is toggled on in the popup; at zero
	 * or below, only add shows.
	 */
	private void updateDoneButton() {
		if(selectedCount > 0) {
			doneButton.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.GONE);
			doneButton.setText("完成(" + selectedCount + ")");
		} else {
			doneButton.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Null entries and entries with no address are skipped, so a null email never counts as
     * contained.
     */
    private boolean containsEmail(String email) {
        for (DailyContactBean bean : selectedContacts) {
            if (bean != null && bean.getEmailAddr() != null && bean.getEmailAddr().equals(email)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each contact's flag is set from scratch, true only if some selected bean has the same
     * address, so deselections made elsewhere are cleared too. The loop runs once per pair of
     * contact and selection.
     */
    private void syncSelectionState() {
		for(int i = 0; i < contacts.size(); i++) {
			DailyContactBean contact = contacts.get(i);
			contact.setSelect(false);
			for(int index = 0; index < selectedContacts.size(); index++) {
				DailyContactBean selectContact = selectedContacts.get(index);
				if(selectContact != null && selectContact.getEmailAddr().equals(contact.getEmailAddr())) {
					contact.setSelect(true);
				}
			}
		}
		
		contactAdapter.setContacts(contacts);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(selectReceiver);
    }
    
	/**
	 * Raw AsyncTask: the query runs in doInBackground and results are applied on the UI thread in
	 * onPostExecute. Its own cancelled flag, not AsyncTask cancellation, decides whether results
	 * are used.
	 */
	class SearchTask extends AsyncTask implements IThreadListener {
        private boolean cancelled;

        @Override
        protected Object doInBackground(Object[] params) {
            String[] key = (String[]) params;
            return searchContacts(key);
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void onPostExecute(Object o) {
            List<DailyContactBean> list = (List<DailyContactBean>) o;
            showSearchResults(list);
        }

        protected List<DailyContactBean> searchContacts(String... keys) {
            String key = keys[0];
            List<DailyContactBean> found = new ArrayList<DailyContactBean>();
            
            if (allContacts != null) {
                for (DailyContactBean contact : allContacts) {
                    String name;
                    String email;
                    email = contact.getEmailAddr();
                    name = contact.getContactName();
                    if (!TextUtils.isEmpty(name) && name.contains(key)) {
                        found.add(contact);
                    } else if (!TextUtils.isEmpty(email) && email.contains(key)) {
                        found.add(contact);
                    }
                }
            }
            // The task passes itself as the IThreadListener, and its isStopped reports the
            // cancelled flag.
            List<DailyContactBean> result = weixinService.searchDailyContacts(key,this);
            if (searchResults == null) {
            	searchResults = new ArrayList<DailyContactBean>();
            }
            if(result != null) {
            	found.addAll(result);
            }
            return found;
        }
        
        protected void showSearchResults(List<DailyContactBean>list) {
        	// A cancelled task or a null result leaves searchResults untouched; a newer keystroke
        	// has already cleared it and started its own task.
        	if(cancelled || list == null) {
        		if(list != null) {
        			list.clear();
        		}
        		return;
        	}
        	searchResults.clear();
        	searchResults.addAll(list);
        	
        	// Result beans can be fresh objects from the service, so selection is carried over by
        	// matching email addresses against selectedContacts.
        	for(int i = 0; i < selectedContacts.size(); i++) {
				DailyContactBean selectedContact = selectedContacts.get(i);
				for(int index = 0; index < searchResults.size(); index++) {
					DailyContactBean contact = searchResults.get(index);
					if(selectedContact != null && selectedContact.getEmailAddr().equals(contact.getEmailAddr())) {
						contact.setSelect(true);
					}
				}
			}
        	
        	if(searchResults.size() <= 0) {
        		noResultLayout.setVisibility(View.VISIBLE);
        	}
        	
        	// Sorted with the beans' natural order, the same one used for the main list in
        	// initData.
        	Collections.sort(searchResults);
        	searchAdapter.setContacts(searchResults);
        }

        @Override
        public boolean isStopped() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }
    }
	
	private class BroadSelect extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Position defaults to 0 when the extra is absent; an out-of-range position leaves
			// bean null and the broadcast is ignored.
			int position = intent.getIntExtra("position", 0);
			boolean select = intent.getBooleanExtra("select", false);
			DailyContactBean bean = null;
			// The action picks which list the position refers to: search results or the main
			// contacts.
			if ("daily_select_search".equals(action)){
				if (searchResults != null && position >= 0 && position < searchResults.size()) {
					bean = searchResults.get(position);
				}
			} else if ("daily_select".equals(action)){
				if (contacts != null && position >= 0 && position < contacts.size()) {
					bean = contacts.get(position);
				}
			} 
			if (bean == null) {
				return;
			}
			bean.setSelect(select);
			// Adds and removes follow the same email-keyed rules as the row tap handlers, and the
			// confirm label is refreshed afterward.
			if (select) {
				if(!containsEmail(bean.getEmailAddr())) {
					selectedContacts.add(bean);
		        }
			} else {
				for(int i =0;i <selectedContacts.size();i++){
    				DailyContactBean mailContact = selectedContacts.get(i);
    				if(bean.getEmailAddr().equals(mailContact.getEmailAddr()))  {
	    				 selectedContacts.remove(i);
	    			 }
    				 
    			 }	
			}
			if(selectedContacts.size() > 0) {
				confirmButton.setText("添加(" + selectedContacts.size() + ")");
				confirmButton.setEnabled(true);
			} else {
				confirmButton.setText("添加");
				confirmButton.setEnabled(false);
			}
		}
	}
    
	/**
	 * This builds a sort key from the first pinyin letter of each character above 128 that has a
	 * pinyin reading, with other
	 * characters kept as they are. For example "张san" becomes "zsan". Tones are dropped.
	 */
	public static String toPinyinInitials(String str) {
        String pinyinName = "";
        if (str != null && !"".equals(str)) {
            char[] nameChar = str.toCharArray();
            HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
            defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            for (int i = 0; i < nameChar.length; i++) {
                // Characters up to 128 are copied unchanged. If pinyin lookup throws for a
                // character, that character is dropped from the result.
                if (nameChar[i] > 128) {
                    try {
                        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                        if (pinyins != null && pinyins.length > 0) {
                            pinyinName += pinyins[0].charAt(0);
                        } else {
                            pinyinName += nameChar[i];
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                } else {
                    pinyinName += nameChar[i];
                }
            }
            
            // A name starting with a digit gets a "~" prefix, for example "3abc" becomes "~3abc".
            // Null or empty input returns an empty string.
            if (DailyContactsActivity.isNumeric("" + str.charAt(0))) {
	                pinyinName = "~" + pinyinName;
	           }   
        }
       
        return pinyinName;
    }

}
