/*
 * Builds the cloud-disk item dialogs (option menu, rename, delete confirmation) and sends rename
 * and delete requests to the cloud service. showFileOptions is the entry point for one item. Its
 * buttons close the menu and then open showRenameDialog or showDeleteConfirm, ask the host to move
 * the item, or open a forward screen for a downloaded local copy. Most paths branch on
 * DirectoryInfo type "1", which uses the catalog name and id; any other type uses the content name
 * and id. Local actions are handed to the hosting CloudDiskActivity. The cloud-space variants
 * instead build XML through CloudToolUtilXml and post it with the account and token from a
 * RootBean.
 */
package com.calnolor.jttxl.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennodor.component.album.Album;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.model.bean.RootBean;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.cloudmodel.response.DirectoryInfo;
import com.calnolor.jttxl.ui.im.file.FileSelectActivity;
import com.calnolor.jttxl.ui.im.workplatform.CloudDiskActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 云盘文件操作相关的对话框与请求
 */
public class CloudDiskUtil {

    /**
     * Host used to inflate views, show toasts and launch screens; several paths cast it to
     * CloudDiskActivity or Activity, so it is expected to be one.
     */
    Context context;
    /**
     * This class never assigns it, yet the static popup listeners dismiss it after acting, so it
     * must be set before those listeners fire.
     */
    PopupWindow popupWindow;
    private int dialogState = 0;

    /**
     * Keeps the host context for every dialog and launch made by this helper.
     */
    public CloudDiskUtil(Context context) {
        this.context = context;
    }

    /**
     * Busy flag read through isLoading and written through setLoading; nothing else in the class
     * changes it.
     */
    private boolean loading = false;


    /**
     * Reports the busy flag last written by setLoading.
     */
    public synchronized boolean isLoading() {
        return loading;
    }


    /**
     * 文件操作dialog
     */
    public void showFileOptions(final DirectoryInfo info) {
        // A null item shows nothing at all.
        if (info != null) {
            MyAlertDialog.Builder fileOptionDialog = new MyAlertDialog.Builder(context);
            fileOptionDialog.setContentOnly(true);
            View view = View.inflate(context, R.layout.clouddisk_filetitle, null);
            fileOptionDialog.setView(view);
            final AlertDialog dialog = fileOptionDialog.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            TextView fileTitle = (TextView) view.findViewById(R.id.fileTitle);
            // Type "1" items show the catalog name and hide forwarding; other items show the
            // content name and expose both forwarding and rename.
            if (info.getType().equals("1")) {
                view.findViewById(R.id.transfer).setVisibility(View.GONE);
                fileTitle.setText(info.getCatalogName());
            } else {
                view.findViewById(R.id.transfer).setVisibility(View.VISIBLE);
                view.findViewById(R.id.reName).setVisibility(View.VISIBLE);
                fileTitle.setText(info.getContentName());
            }
            view.findViewById(R.id.transfer).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> urls = new ArrayList<String>();
                            String path = "";
                            info.getCatalogId();
                            // Description "1" selects the image folder and anything else the file
                            // folder; the local copy is external storage plus /cloud/image/ or
                            // /cloud/file/ plus the content name.
                            if ("1".equals(info.getDescription())) {
                                path = Environment.getExternalStorageDirectory().toString()
                                        + "/cloud/image/" + info.getContentName();
                                // Each entry is encoded as path#size, so a 2048-byte photo.jpg
                                // gives .../cloud/image/photo.jpg#2048.
                                urls.add(path + "#" + imageSize());
                            } else {
                                path = Environment.getExternalStorageDirectory().toString()
                                        + "/cloud/file/" + info.getContentName();
                                urls.add(path + "#" + fileSize());
                            }

                            // Forwarding works only on a downloaded copy; a missing file shows a
                            // toast asking the user to download first, and no selector opens.
                            if (new File(path).exists()) {
                                Intent intent = new Intent(context,
                                        AddressMainSelectorActivity.class);
                                // The extras limit the selection to one document and mark the
                                // request as coming from the cloud disk.
                                intent.putExtra("DOCUMENT_NUMBER", 1);// 最多转发1个
                                intent.putExtra("SEND_OUT", urls);
                                intent.putExtra("CLOUDDISK_true", true);// 标志来自于云盘
                                intent.putExtra("CLOUDSIGN", true);
                                intent.putExtra("CLOUDPREVE", true);
                                // The launch uses request code 810 and happens only when the host
                                // is a CloudDiskActivity; any other host makes the tap do nothing.
                                if (context instanceof CloudDiskActivity)
                                    ((CloudDiskActivity) context).launchForResult(intent, 810);
                            } else {
                                android.widget.Toast.makeText(context, "请先下载文件", android.widget.Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Returns the local copy's length in bytes, or 0 when the file is absent;
                        // since it runs before the existence check, a missing file yields path#0
                        // but is never sent.
                        private Long fileSize() {
                            File file = new File(Environment.getExternalStorageDirectory().toString()
                                    + "/cloud/file/" + info.getContentName());
                            if (file.exists()) {
                                return file.length();
                            }
                            return (long) 0;
                        }

                        // Same as fileSize but looks in the image folder.
                        private Long imageSize() {
                            File file = new File(Environment.getExternalStorageDirectory().toString()
                                    + "/cloud/image/" + info.getContentName());
                            if (file.exists()) {
                                return file.length();
                            }
                            return (long) 0;
                        }
                    }
            );
            view.findViewById(R.id.reName).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each action closes the option menu first so only one dialog is on screen.
                    dialog.dismiss();
                    showRenameDialog(info);
                }
            });
            view.findViewById(R.id.move).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Moving is handed to the host; a host that is not a CloudDiskActivity ignores
                    // the tap.
                    if (context instanceof CloudDiskActivity)
                        ((CloudDiskActivity) context).moveItem(info);
                }
            });
            view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showDeleteConfirm(info);
                }
            });
        }
    }

    /**
     * 重命名
     */
    private void showRenameDialog(final DirectoryInfo info) {
        MyAlertDialog.Builder RenameDialog = new MyAlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_txt, null);
        final EditText editText = (EditText) view.findViewById(R.id.fileContent);
        // Limits are counted in GB2312 bytes: 60 for a catalog name, 120 for a file name.
        final int maxLength;
        final String suffix;
        String fileName;
        if (info.getType().equals("1")) {
            fileName = info.getCatalogName();
            editText.setText(fileName);
            editText.setSelection(info.getCatalogName().length());
            suffix = "";
            maxLength = 60;
        } else {
            fileName = info.getContentName();
            // Only the base name is editable. The suffix starts at the first dot, so report.tar.gz
            // gives suffix .tar.gz and base report; a name without a dot keeps an empty suffix and
            // is edited whole.
            int dotIndex = fileName.indexOf(".");
            suffix = dotIndex >= 0 ? fileName.substring(dotIndex, fileName.length()) : "";
            fileName = fileName.replace(suffix, "");// 不能修改后缀
            editText.setText(fileName);
            editText.setSelection(fileName.length());
            maxLength = 120;
        }

        RenameDialog.setView(view);

        AlertDialog dialog = RenameDialog.setTitle("重命名")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        String content = editText.getText().toString();
                        // Blank input only shows a toast; nothing is renamed.
                        if (StringUtils.isBlank(content)) {
                            Toast.makeText(context,
                                    "文件夹名称不能为空",
                                    Toast.DURATION_SHORT).show();
                        } else {
                            dialog.dismiss();
                            try {
                                // In GB2312 each Chinese character takes 2 bytes and each ASCII
                                // character 1, so "abc" counts 3 against the limit; an encoding
                                // failure is caught below and only logged.
                                int len = content.getBytes("gb2312").length;
                                // Checks run in order: length, then the character rule. On success
                                // the host CloudDiskActivity receives the edited base plus the
                                // kept suffix, e.g. notes + .txt gives notes.txt. The cast is
                                // unchecked, so another host type throws.
                                if (len > maxLength) {
                                    Toast.makeText(
                                            context,
                                            "输入名称过长！",
                                            Toast.DURATION_SHORT)
                                            .show();
                                } else if (!isValidName(content)) {
                                    Toast.makeText(
                                            context,
                                            "你输入的字符串不合法，请重新输入！",
                                            Toast.DURATION_SHORT)
                                            .show();
                                } else {
                                    ((CloudDiskActivity) context).renameItem(
                                            info, content + suffix);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 云空间文件重命名
     */
    public void showCloudRenameDialog(final DirectoryInfo info, final RootBean bean) {
        // Same input rules and suffix handling as showRenameDialog, but a valid name goes straight
        // to renameCloudItem with the given bean, so no CloudDiskActivity host is needed.
        MyAlertDialog.Builder RenameDialog = new MyAlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_txt, null);
        final EditText editText = (EditText) view.findViewById(R.id.fileContent);
        final int maxLength;
        final String suffix;
        String fileName;
        if (info.getType().equals("1")) {
            fileName = info.getCatalogName();
            editText.setText(fileName);
            editText.setSelection(info.getCatalogName().length());
            suffix = "";
            maxLength = 60;
        } else {
            fileName = info.getContentName();
            int dotIndex = fileName.indexOf(".");
            suffix = dotIndex >= 0 ? fileName.substring(dotIndex, fileName.length()) : "";
            fileName = fileName.replace(suffix, "");// 不能修改后缀
            editText.setText(fileName);
            editText.setSelection(fileName.length());
            maxLength = 120;
        }

        RenameDialog.setView(view);

        AlertDialog dialog = RenameDialog.setTitle("重命名")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        String content = editText.getText().toString();
                        if (StringUtils.isBlank(content)) {
                            Toast.makeText(context,
                                    "文件名称不能为空",
                                    Toast.DURATION_SHORT).show();
                        } else {
                            dialog.dismiss();
                            try {
                                // Same GB2312 byte-length check as the local rename.
                                int len = content.getBytes("gb2312").length;
                                if (len > maxLength) {
                                    Toast.makeText(
                                            context,
                                            "输入名称过长！",
                                            Toast.DURATION_SHORT)
                                            .show();
                                } else if (!isValidName(content)) {
                                    Toast.makeText(
                                            context,
                                            "你输入的字符串不合法，请重新输入！",
                                            Toast.DURATION_SHORT)
                                            .show();
                                } else {
                                    // The suffix is reattached here, so the server always receives
                                    // the full name with its original extension.
                                    renameCloudItem(info, content + suffix, bean);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * Sends a rename request and reports the result by broadcast and toast instead of a return
     * value; the account and token come from the bean.
     */
    public void renameCloudItem(final DirectoryInfo info, final String newName,
                                final RootBean bean) {
        String xmlString = "";
        String url = "";
        // Type "1" updates a catalog by catalog id, and any other type updates content by content
        // id; each has its own service endpoint.
        if (info.getType().equals("1")) {
            xmlString = CloudToolUtilXml.buildUpdateCatalogXml(newName, info.getCatalogId());
            url = "https://ose.caiyun.feixin.10086.cn/richlifeApp/devapp/ICatalog";
        } else {
            xmlString = CloudToolUtilXml.buildUpdateContentXml(newName, info.getContentId());
            url = "https://ose.caiyun.feixin.10086.cn/richlifeApp/devapp/IContent";
        }
        CloudInterfaceTool.sendXmlRequest(xmlString, url, bean.getAccount(), bean.getToken(), new
                CloudICallBack() {
                    @Override
                    public void onSuccess2(String result) {
                        // Success notifies two receivers: the list action with cloudSend 1008, and
                        // the detail action with 1108 plus the new name.
                        Intent intent = new Intent("com.bramero.CloudDiskActivity");
                        intent.putExtra("cloudSend", 1008);
                        context.sendBroadcast(intent);
                        intent = new Intent("com.bramero.CloudDetailActivity");
                        intent.putExtra("cloudSend", 1108);
                        intent.putExtra("newname", newName);
                        context.sendBroadcast(intent);
                        Toast.makeText(context, "修改成功", Toast.DURATION_SHORT).show();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // Failure still sends the list broadcast with 1008 but not the detail one.
                        Intent intent = new Intent("com.bramero.CloudDiskActivity");
                        intent.putExtra("cloudSend", 1008);
                        context.sendBroadcast(intent);
                        Toast.makeText(context, "重命名失败", Toast.DURATION_SHORT).show();
                    }
                });
    }


    /**
     * Sets the busy flag that isLoading reports.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Asks for confirmation before handing deletion to the host CloudDiskActivity. Catalogs get a
     * title and a warning that their files go with them, while files get only a message. The
     * positive button casts the context unchecked, so the host must be a CloudDiskActivity.
     */
    private void showDeleteConfirm(final DirectoryInfo info) {
        MyAlertDialog.Builder confirmDialog = new MyAlertDialog.Builder(context);
        AlertDialog confirm;

        if (info.getType().equals("1")) {
            confirm = confirmDialog
                    .setTitle("是否删除该目录")
                    .setMessage("删除目录，里面的文件将一并删除")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((CloudDiskActivity) context).deleteItem(info);
                            dialog.dismiss();
                        }
                    }).create();
        } else {
            confirm = confirmDialog
                    .setMessage("是否删除该文件")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((CloudDiskActivity) context).deleteItem(info);
                            dialog.dismiss();
                        }
                    }).create();
        }
        // Tapping outside or pressing back cancels without deleting.
        confirm.setCanceledOnTouchOutside(true);
        confirm.setCancelable(true);
        confirm.show();
    }

    /**
     * 云空间文件删除
     */
    public void deleteCloudItem(final DirectoryInfo info, RootBean bean) {
        // Both kinds go through the same content-delete builder and endpoint. Only the id differs
        // (catalog id for type "1", content id otherwise), and the type is passed along.
        String xml = "";
        if (info.getType().equals("1")) {
            xml = CloudToolUtilXml.buildDeleteContentXml(info.getCatalogId(), info.getType());
        } else {
            xml = CloudToolUtilXml.buildDeleteContentXml(info.getContentId(), info.getType());
        }
        // Whatever the result, the host is finished; the context must be an Activity or the cast
        // throws.
        CloudInterfaceTool.sendXmlRequest(xml, "https://ose.caiyun.feixin.10086.cn/richlifeApp/devapp/IContent", bean.getAccount(),
                bean.getToken(), new CloudICallBack() {
                    @Override
                    public void onSuccess2(String result) {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        ((Activity) context).finish();
                    }
                });
    }

    /**
     * Accepts only ASCII letters, digits, underscore and hyphen, so my_file-2 passes while a
     * space, a dot or a Chinese character fails. The empty string would match, but both rename
     * dialogs reject blank input first.
     */
    public boolean isValidName(String name) {
        return name.matches("[-\\w]*");
    }

    /**
     * 打开文件管理器
     */
    public void selectLocalFiles() {
        Intent intent = new Intent(context, FileSelectActivity.class);
        // Opens the file picker for up to 20 files; it launches only when hosted by a
        // CloudDiskActivity, using request code 612, which matches the RESULT_CODE extra.
        intent.putExtra("MAX_COUNT", 20);
        intent.putExtra("RESULT_CODE", 612);
        intent.putExtra("BUTTON_STR", "确定");
        intent.putExtra("CloudDisk", true);
        if (context instanceof CloudDiskActivity)
            ((CloudDiskActivity) context).launchForResult(intent, 612);
    }

    /**
     * Opens the album picker directly; unlike the popup listener below, it casts the context
     * without checking and passes true as the last argument.
     */
    public void uploadFromAlbum() {
        Album.startAlbum((CloudDiskActivity) context, 0, 20, 3, context.getResources().getColor(
                R.color.albumColorPrimary), context.getResources().getColor(R.color.albumColorPrimary), Album
                .ANDROIDTYPE, "上传", true, true);
    }

    /**
     * Popup action that opens the album picker with the same limits as uploadFromAlbum but false
     * as the last argument, then closes the popup; util and its popupWindow must be set before a
     * click.
     */
    static class AlbumUploadClickListener implements
            View.OnClickListener {
        CloudDiskUtil util;

        @Override
        public void onClick(View v) {
            if (util.context instanceof CloudDiskActivity)
                Album.startAlbum((CloudDiskActivity) util.context, 0, 20, 3,
                        util.context.getResources().getColor(
                                R.color.albumColorPrimary), util.context
                                .getResources().getColor(
                                        R.color.albumColorPrimary),
                        Album.ANDROIDTYPE, "上传", true, false);
            util.popupWindow.dismiss();
        }
    }

    /**
     * Popup version of selectLocalFiles, with the same extras and request code 612, followed by
     * closing the popup.
     */
    static class SelectLocalFilesClickListener implements
            View.OnClickListener {
        CloudDiskUtil util;

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(util.context, FileSelectActivity.class);
            intent.putExtra("MAX_COUNT", 20);
            intent.putExtra("RESULT_CODE",
                    612);
            intent.putExtra("BUTTON_STR", "确定");
            intent.putExtra("CloudDisk", true);
            if (util.context instanceof CloudDiskActivity)
                ((CloudDiskActivity) util.context).launchForResult(intent,
                        612);
            util.popupWindow.dismiss();
        }
    }

    /**
     * Asks the host to show its create-folder flow through an unchecked cast, then closes the
     * popup.
     */
    static class CreateFolderClickListener implements
            View.OnClickListener {
        CloudDiskUtil util;

        @Override
        public void onClick(View v) {
            ((CloudDiskActivity) util.context).showCreateFolder();
            util.popupWindow.dismiss();
        }
    }

    /**
     * Dialog button that deletes through deleteCloudItem, which finishes the host whatever the
     * outcome; info, bean and util must be set first.
     */
    static class DeleteCloudItemClickListener implements
            DialogInterface.OnClickListener {
        DirectoryInfo info;
        RootBean bean;
        CloudDiskUtil util;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            util.deleteCloudItem(info, bean);
        }
    }

    /**
     * Cancel button that only dismisses the dialog.
     */
    static class CancelDeleteClickListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Does the same as DeleteCloudItemClickListener: info, bean and util must be set, then it
     * deletes.
     */
    static class ConfirmDeleteCloudItemClickListener implements
            DialogInterface.OnClickListener {
        DirectoryInfo info;
        RootBean bean;
        CloudDiskUtil util;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            util.deleteCloudItem(info, bean);
        }
    }

    /**
     * Generic button that only dismisses the dialog.
     */
    static class DismissClickListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog,
                int which) {
            dialog.dismiss();
        }
    }

}
