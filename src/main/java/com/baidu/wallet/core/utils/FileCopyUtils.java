/*
 * Stream-to-file and file-to-file copying through an 8 KB buffer; copy turns a false result from
 * copyToFile into an IOException.
 */
package com.baidu.wallet.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制。
 */
public final class FileCopyUtils {

    /**
     * 把输入流写进文件（覆盖原文件），输入流由调用者关闭。
     *
     * @return 成功返回 true
     */
    public static boolean copyToFile(InputStream in, File dest) {
        try {
            if (dest.exists()) {
                dest.delete();
            }
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((len = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // The output is closed even when a read or write fails; a partly written file is
                // left in place.
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void copy(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            if (!copyToFile(in, dest)) {
                throw new IOException("copy " + src + " to " + dest + " failed");
            }
        } finally {
            // copy opens the input itself, so it also closes it; other exceptions still propagate
            // after the close.
            in.close();
        }
    }
}
