/*
 * Form for creating a task, or for editing one when a TaskInfo extra is passed, which also
 * relabels the send button. onCreate builds the task-type list before the views, because filling
 * an edited task indexes that list. Receivers come from AddressMainSelectorActivity and the
 * attachment from FileSelectActivity, and both results return through onActivityResult. submitTask
 * validates the form and then runs CreateNewTask, which posts selectedReceivers, attachmentPath
 * and taskType. On success it broadcasts and finishes with result 101.
 */
package com.calnolor.jttxl.ui.im.work;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.adapter.RemindSelectAdapter;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.bean.TaskInfo;
import com.calnolor.jttxl.ui.im.file.FileSelectActivity;
import com.calnolor.jttxl.util.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建新任务的Activity
 */
public class NewCreateTaskActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button fujianTaskBtn;       // 选择附件按钮
    private Button sendBtn;  // 发送按钮

    private TextView taskTypeText;                      // 任务类型
    /**
     * Package-visible so AttachmentSelectCallback can set the shown file name.
     */
    TextView attachmentText;                  // 附件名称

    private TextView receiverText;

    private EditText titleEdit;
    private EditText contentEdit;

    private ImageButton receiveManAddBtn;                 //任务接收人
    private ImageButton taskTypeAddBtn;             // 任务类型

    private LinearLayout receiverLayout;              //任务接收人的
    private LinearLayout taskTypeLayout;               //任务类型的

    private ACache cache;
    private WeixinService weixinService;
    /**
     * Each entry is a "name#userId#id#avatar" string, and the id or avatar part may be empty;
     * index 0 is shown as the name, index 1 is compared with the current user, and index 2 is sent
     * as the receiver id.
     */
    private ArrayList<String> selectedReceivers = new ArrayList<String>();

    private String currentUserId;

    private boolean smsFlag=false;
    private CheckBox smsCheckBox;
    private TaskInfo task;
    /**
     * Filled by initData in a fixed order of four entries; the position in this list plus one is
     * the type code sent to the server.
     */
    List<String> taskTypes = new ArrayList<String>();

    /**
     * Defaults to 3, the third entry (common task), which matches the label initViews sets before
     * any edit data is applied.
     */
    private int taskType=3;
    /**
     * Empty string means no attachment; submitTask then measures a zero-length file and passes.
     */
    String attachmentPath="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newtask_create);
        weixinService = new WeixinService();
        task = (TaskInfo) getIntent().getSerializableExtra("TaskInfo");
        // initData must run first because initViews reads taskTypes when showing an edited task's
        // type.
        initData();
        initViews();
        initListeners();
    }

    private void initViews() {
        findViewById(R.id.fujian_tv).setOnClickListener(this);
        fujianTaskBtn = (Button) findViewById(R.id.fujian_task_btn);
        attachmentText=(TextView) findViewById(R.id.fujian_tv);
        sendBtn = (Button) findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);
        receiveManAddBtn = (ImageButton) findViewById(R.id.receiveMan_add_imagebtn);
        receiverText = (TextView) findViewById(R.id.task_receiveman_tv);
        receiverLayout = (LinearLayout) findViewById(R.id.ll_new_task_people);
        taskTypeAddBtn = (ImageButton) findViewById(R.id.tasktype_add_imagebtn);
        taskTypeText = (TextView) findViewById(R.id.task_tasktype_tv);
        taskTypeLayout = (LinearLayout) findViewById(R.id.ll_new_task_type);
        titleEdit = (EditText) findViewById(R.id.task_title_et);
        contentEdit = (EditText) findViewById(R.id.task_content_et);
        smsCheckBox = (CheckBox) findViewById(R.id.task_checkBox1);
        taskTypeText.setText(R.string.task_common);
        // Only when editing: the form is prefilled and selectedReceivers is rebuilt, so submitting
        // without reopening the picker still has receivers.
        if (task != null) {
            titleEdit.append(task.getTitle());
            receiverText.append(task.getUsernameGroup());
            contentEdit.append(task.getContent());
            attachmentText.setText(task.getAttachmentName());
            sendBtn.setText("提交");
            // A stored type of 0 is shown as the first entry and sent as 1; any other value n
            // shows entry n-1, so for example type 4 shows the emergency notice and keeps 4, and n
            // must lie between 1 and 4 or get throws.
            if (new Integer(task.getType()) == null || new Integer(task.getType()) == 0) {
                taskTypeText.setText(taskTypes.get(0));
                taskType=1;
            } else {
                taskTypeText.setText(taskTypes.get(new Integer(task.getType()) - 1));
                taskType=new Integer(task.getType());
            }

            // The two comma lists are read in parallel by index, so usernameGroup needs at least
            // as many entries as userGroup.
            String[] userGroup = task.getUserGroup().split(",");
            String[] usernameGroup = task.getUsernameGroup().split(",");
            for (int i = 0; i < userGroup.length; i++) {
                String rowKey = "";
                rowKey += usernameGroup[i] + "#";
                // When no member details are found, the id and avatar parts are left empty, giving
                // for example "Ann#u1##".
                WeixinInfo inf = weixinService.getMemberDetailWithPart(userGroup[i], this);
                if (inf != null) {
                    String picName = inf.getAvatar();
                    rowKey += userGroup[i] + "#" + inf.getId() + "#" + picName;
                } else
                    rowKey += userGroup[i] + "#" + "#";
                selectedReceivers.add(rowKey);
            }
        }
    }

    private void initData() {
        cache = ACache.get(this);
        taskTypes.add(getResources().getString(R.string.task_checking_in));
        taskTypes.add(getResources().getString(R.string.task_week_newspaper));
        taskTypes.add(getResources().getString(R.string.task_common));
        taskTypes.add(getResources().getString(R.string.task_emergency_notice));
        currentUserId = LoginUtil.getUserId(this);
    }

    private void initListeners() {
        taskTypeLayout.setOnClickListener(this);
        receiverLayout.setOnClickListener(this);
        fujianTaskBtn.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        receiveManAddBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.send_btn:
                submitTask();
                break;
            case R.id.ll_new_task_people: {
                // The receiver dialog opens only after something has been picked; its clear button
                // empties both the label and selectedReceivers, so a later submit is rejected.
                if ("".equals(receiverText.getText().toString())) {
                    Toast.makeText(this, "请选择任务接收人", Toast.LENGTH_SHORT).show();
                    return;
                }
                final AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
                builder.setMessage(receiverText.getText().toString());
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setNegativeButton("清除", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.setMessage("");
                        receiverText.setText("");
                        selectedReceivers.clear();

                    }
                });
                builder.create().show();
            }
            break;
            case R.id.receiveMan_add_imagebtn:
                // Passes the current selection so the picker can preselect it; the reply comes
                // back in onActivityResult under request 123 with result code 4.
                Intent intent = new Intent(this, AddressMainSelectorActivity.class);
                intent.putStringArrayListExtra("sendName", selectedReceivers);
                intent.putExtra("isAllDepart", true);
                intent.putExtra("type", 2);
                intent.putExtra("initCount", 1);
                intent.putExtra("isAlone", true);
                startActivityForResult(intent, 123);
                break;
            case R.id.ll_new_task_type: {
                showTypeDialog("任务类型", taskTypes);
            }
            break;

            case R.id.fujian_tv: {
                final AlertDialog.Builder dialog = new MyAlertDialog.Builder(this);
                dialog.setMessage("附件路径：" + attachmentPath);
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
                // Deleting also blanks the edited task's attachment URL, so sendRequest then sends
                // an empty attachementUrl for an edit.
                dialog.setNegativeButton("删除附件", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.setMessage("");
                        attachmentText.setText("");
                        attachmentPath="";
                        if(task!=null){
                            task.setAttachementUrl("");
                        }

                    }
                });
                dialog.create().show();
            }
            break;
            case R.id.fujian_task_btn: {
                // Limits the pick to one file; the reply returns under request and result code
                // 1001 with a CHOICE_LIST extra.
                Intent fileSelectIntent = new Intent(NewCreateTaskActivity.this, FileSelectActivity.class);
                fileSelectIntent.putExtra("MAX_COUNT", 1);
                fileSelectIntent.putExtra("RESULT_CODE", 1001);
                fileSelectIntent.putExtra("BUTTON_STR", "确定");
                startActivityForResult(fileSelectIntent, 1001);
            }
            break;
            default:
                break;
        }
    }

    private void submitTask() {
        // Checks run in order title, content, receivers, attachment size, and each failure shows a
        // toast and stops before any request.
        if (titleEdit.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "任务标题不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        if (contentEdit.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "任务内容不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        if (selectedReceivers.size() == 0) {
            Toast.makeText(this, "请选择接收人", Toast.LENGTH_LONG).show();
            return;
        }
        // The checkbox is read only here, so its state at submit time is what CreateNewTask sends.
        if(smsCheckBox.isChecked()){
            smsFlag=true;
        }else{
            smsFlag=false;
        }
        //上传文件的大小
        long fileSize=new File(attachmentPath).length()/(1024*1024);
        // The size is in whole MiB by integer division: 6,000,000 bytes gives 5 and is rejected,
        // and 5,000,000 bytes gives 4 and passes.
        if (fileSize >= 5) {
            Toast.makeText(this, "附件大小不得超出5M", Toast.LENGTH_LONG).show();
            return;
        }
        // The loading dialog is dismissed by handleResult once the request finishes.
        showLoadingDialog();
        new CreateNewTask().execute();
    }

    public void showTypeDialog(String title, List<String> taskTypes) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_area_list_layout, null);
            TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
            dialog_title.setText(title);
            ((ListView) view.findViewById(R.id.listView1)).setAdapter(new RemindSelectAdapter(this, taskTypes));
            ((ListView) view.findViewById(R.id.listView1)).setOnItemClickListener(this);
            // Stored in the dialog field so onItemClick can dismiss it after a type is chosen; any
            // inflation error is only printed.
            dialog = new Dialog(this, R.style.dialogNeed);
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            if (resultCode == 4) {
                selectedReceivers.clear();
                // Replaces the whole selection with what the picker returned rather than merging
                // it.
                selectedReceivers.addAll(data.getStringArrayListExtra("sendNames"));
                String names = "";
                for (int i = 0; i < selectedReceivers.size(); i++) {
                    // The current user's own entry stays in selectedReceivers but is left out of
                    // the shown names; the label keeps a trailing comma, as in "Ann,Bob,".
                    if (currentUserId.equals(selectedReceivers.get(i).split("#")[1])) {
                        continue;
                    }
                    names = names + selectedReceivers.get(i).split("#")[0] + ",";
                }
                receiverText.setText(names);
            }
        } else if (requestCode == 1001) {
            if (resultCode == 1001) {
                List<String> fileList = new ArrayList<String>();
                fileList = data.getStringArrayListExtra("CHOICE_LIST");
                for (int i = 0; i < fileList.size(); i++) {
                    // Each entry is "path#size", split at the last '#': "/sdcard/a.pdf#2048" gives
                    // size 2048, path "/sdcard/a.pdf" and label "a.pdf". With several entries, the
                    // last valid one wins.
                    Integer size = new Integer(fileList.get(i).substring(fileList.get(i).lastIndexOf("#") + 1));
                    if (5 * 1024 * 1024 < size) {
                        Toast.makeText(this, "附件不能大于5M,请重新选择", 200).show();
                    } else if (new Integer(fileList.get(i).substring(fileList.get(i).lastIndexOf("#") + 1)) == 0) {
                        Toast.makeText(this, "不能上传空文件，请重新选择", 200).show();
                    } else {
                        attachmentPath = fileList.get(i).substring(0, fileList.get(i).lastIndexOf("#"));
                        attachmentText.setText(attachmentPath.subSequence(attachmentPath.lastIndexOf("/")+1,attachmentPath.length()));
                    }
                }
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        taskTypeText.setText(taskTypes.get(position));
        // Converts the zero-based list position to the one-based type code, so position 0 becomes
        // type 1.
        taskType=position+1;
        if (dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * doInBackground does the HTTP post off the UI thread, and onPostExecute handles the reply
     * back on it.
     */
    class CreateNewTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String sendRequest(Void... params) {
            String url = "1501";
            HashMap<String, String> paramMap = new HashMap<String, String>();
            // A new task posts action 1501; an edit posts 1503 with the task id, and sends the
            // existing attachment URL only when both its name and URL are non-null.
            if(task==null)
            {
            	url="1501";
            }else
            {
            	url="1503";
            	paramMap.put("id",task.getId());
            	if(task.getAttachmentName()!=null&&task.getAttachementUrl()!=null){
            		paramMap.put("attachementUrl",task.getAttachementUrl());
            	}
            	
            }
            paramMap.put("fromUserId", LoginUtil.getCurrentUserId());
            paramMap.put("fromUsername", LoginUtil.getUserName(ctx));
            paramMap.put("title", titleEdit.getText().toString());
            paramMap.put("content", contentEdit.getText().toString());
            paramMap.put("smsFlag", smsFlag ? "1" : "0");
            String receiverId = "";
            String receiverName = "";
            // Builds comma-joined id and name lists without a leading comma, so two receivers give
            // "id1,id2".
            for (int i = 0; i < selectedReceivers.size(); i++) {
                if ("".equals(receiverId)) {
                    // The limit of -1 keeps trailing empty parts: "Ann#u1##" splits to four parts
                    // with index 2 empty, whereas a plain split would drop them and index 2 would
                    // throw.
                    receiverId += selectedReceivers.get(i).split("#", -1)[2];
                } else {
                    receiverId += "," + selectedReceivers.get(i).split("#", -1)[2];
                }
                if ("".equals(receiverName)) {
                    receiverName += selectedReceivers.get(i).split("#")[0];
                } else {
                    receiverName += "," + selectedReceivers.get(i).split("#")[0];
                }
            }
            paramMap.put("userGroup", receiverId);
            paramMap.put("usernameGroup", receiverName);
            paramMap.put("type", "" + taskType);
            // The attachment is sent under the "attachment" field from attachmentPath, which may
            // be empty.
            String result = HttpUtil.getInstance().postWithParams(paramMap,url,"attachment",attachmentPath);
            return result;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Dismissed first so the loading dialog closes on every outcome, including the early
            // return when detect reports false.
            dismissLoadingDialog();
            if(!detect(NewCreateTaskActivity.this)){
                return;
            }
            if (result == null) {
                Toast.makeText(NewCreateTaskActivity.this, "服务器响应异常", Toast.LENGTH_LONG).show();
            } else {
                JSONObject jobj;
                try {
                    jobj = new JSONObject(result);
                    // Only a "result" value of "200" counts as success; any other value shows a
                    // failure toast, and unparsable JSON is only printed with no toast.
                    if (jobj.getString("result").equals("200")) {
                        Toast.makeText(NewCreateTaskActivity.this, "任务创建成功", Toast.LENGTH_LONG).show();
                        Intent intent=new Intent();
                        // The "new_task_action" broadcast and result 101 tell the rest of the app
                        // that a task was created before this screen closes.
                        intent.setAction("new_task_action");
                        sendBroadcast(intent);
                        NewCreateTaskActivity.this.setResult(101);
                        finish();
                    } else {
                        Toast.makeText(NewCreateTaskActivity.this, "任务创建失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
