/*
 * Line-based file helpers shared by the event and module caches. write, read and clear all lock on
 * the class, so a flush and a read of one file never interleave.
 */
package com.jalnoren.aiolos;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 缓存文件：一行一条记录
 */
class CacheFileStore {

    /**
     * 应用私有目录下的缓存文件，不存在时创建
     */
    public static File getCacheFile(Context context, String name) throws IOException {
        // Under getFilesDir, so the file is private to the app and goes away on uninstall.
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            // The result is ignored; if creation fails the File is still returned, and read then
            // yields an empty list.
            file.createNewFile();
        }
        return file;
    }

    /**
     * 写入一行
     *
     * @param append false 时覆盖原有内容
     */
    public static synchronized void write(File file, String line, boolean append) throws IOException {
        FileWriter writer = new FileWriter(file, append);
        try {
            // Each record ends in its own newline, so a record that contains a newline would be
            // read back as two lines.
            writer.write(line + "\n");
        } finally {
            writer.close();
        }
    }

    /**
     * 读出所有非空行；文件不存在时为空
     */
    public static synchronized ArrayList<String> read(File file) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        if (file == null || !file.exists()) {
            return lines;
        }
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, so the final newline adds no empty record.
                if (!"".equals(line)) {
                    lines.add(line);
                }
            }
        } finally {
            reader.close();
        }
        return lines;
    }

    public static synchronized void clear(File file) throws IOException {
        // A FileWriter opened without append truncates the file to zero length.
        new FileWriter(file).close();
    }
}
