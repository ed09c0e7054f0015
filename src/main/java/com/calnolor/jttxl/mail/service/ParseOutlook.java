/*
 * Reads a TNEF-encoded stream with net.freeutils.tnef and walks its attachments, following nested
 * messages recursively. For each file attachment it records a numbered name and the raw data
 * length in two lists that line up by position. It also stores the raw data in the streams map,
 * but only under a name the caller has already put there as a key. The output directory is created
 * if it is missing.
 */
package com.calnolor.jttxl.mail.service;

import com.calnolor.jttxl.mail.utils.TranCharsetUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.freeutils.tnef.Attachment;
import net.freeutils.tnef.Message;
import net.freeutils.tnef.TNEFInputStream;

public class ParseOutlook {

    /**
     * Supplied by the caller; only keys already present are filled with attachment data.
     */
    private HashMap<String, InputStream> streams;
    private final int baseIndex = 0;
    /**
     * names and sizes line up by index: entry i in each describes the same attachment.
     */
    private ArrayList<String> names;
    private ArrayList<Long> sizes;

    public ParseOutlook() {
        names = new ArrayList<String>();
        sizes = new ArrayList<Long>();
    }

    public void setStreams(HashMap<String, InputStream> streams) {
        this.streams = streams;
    }

    /**
     * Replaces the list, so a caller can pass its own list and read the results from it directly.
     */
    public void setNames(ArrayList<String> names) {
        this.names = names;
    }

    public void setSizes(ArrayList<Long> sizes) {
        this.sizes = sizes;
    }

    /**
     * Always returns true; IOExceptions from reading the TNEF header reach the caller, while
     * errors during saving are caught below.
     */
    public boolean extractAttachments(InputStream inputstream, String outputPath)
            throws IOException {
        TNEFInputStream tnefis = new TNEFInputStream(inputstream);
        Message message = new Message(
                tnefis);
        saveAttachments(message, outputPath, baseIndex);
        return true;
    }

    private void saveAttachments(Message message,
                                 String outputPath, int index) {
        if (!outputPath.endsWith(File.separator))
            outputPath += File.separator;
        File dir = new File(outputPath);
        if (!dir.exists())
            dir.mkdirs();
        try {
            @SuppressWarnings("unchecked")
            List<Attachment> attachments = message.getAttachments();
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attach = attachments.get(i);
                // Nested messages use the same index, so unnamed files at any depth share the
                // default name.
                if (attach.getNestedMessage() != null) {
                    /*
					 * the message is embedded in this attachment, recurse into
					 * it
					 */
                    saveAttachments(attach.getNestedMessage(), outputPath, index);
                } else {
                    /* the attachment is a normal file, record its name, size and stream */
                    String fileName = (attach.getFilename() == null) ? "attachment"
                            + index : attach.getFilename();
                    // The path is added and then cut back after the last '/'. Example: "/data/x/"
                    // + "a.doc" leaves "a.doc", and with two names already recorded it becomes
                    // "2_" followed by the converted name.
                    fileName = outputPath + fileName;
                    if (fileName.lastIndexOf("/") > -1) {
                        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                    }
                    fileName = names.size() + "_" + TranCharsetUtil.convertToGbk(fileName);
                    names.add(fileName);
                    // The size is the length of the raw attachment data as stored in the TNEF
                    // stream.
                    long s = attach.getRawData().getLength();
                    sizes.add(Long.valueOf(s));
                    if(streams != null && streams.containsKey(fileName)){
                        streams.put(fileName, attach.getRawData());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
