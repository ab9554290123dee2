/*
 * Extracts a zip file into a directory by streaming its entries in order through one 8 KB buffer.
 * Directory entries become directories. Each file entry gets its parent directories created and is
 * then written to a new file, replacing any existing one.
 */
package com.jalnoren.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip
 */
public class ZipUtil {

    public static void unzip(String zipPath, String dirPath) throws IOException {
        unzip(new File(zipPath), dirPath);
    }

    /** 把 zip 中的文件与目录解压到 dirPath 下 */
    public static void unzip(File zipFile, String dirPath) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dirPath, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Needed because an archive may list a file before its directory entry, or without
                // one.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zip, out, buffer);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        // read returns -1 at the end of the current entry, which ends this copy without closing
        // the zip stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
