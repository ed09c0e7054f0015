package com.calnolor.jttxl.ui.im.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;

/**
 * 从输入流中读取一行（文件上传的应答行）
 */
public class StreamTool {

    /**
     * 读到 \n、\r 或 \r\n 为止，返回不含行尾的一行（UTF-8）；流一开始就结束时返回 null
     */
    public static String readLine(PushbackInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c = in.read();
        if (c == -1) {
            return null;
        }
        while (c != -1) {
            if (c == '\n') {
                break;
            }
            // A lone \r also ends the line. The byte after it is pushed back unless it is \n or
            // end of stream, so the next call starts there.
            if (c == '\r') {
                int next = in.read();
                if (next != '\n' && next != -1) {
                    in.unread(next);
                }
                break;
            }
            line.write(c);
            c = in.read();
        }
        // Bytes are collected raw and decoded once, so multi-byte UTF-8 characters stay whole. An
        // empty line gives "", not null.
        return new String(line.toByteArray(), "UTF-8");
    }
}
