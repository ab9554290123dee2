/*
 * Builds an "am start" command as an argument list and runs it with Runtime.exec. This is for when
 * the manifest flag CMD_START_ACTIVITY is set. Each get() starts a new builder with "am start",
 * and each setter appends an option and its value in call order.
 */
package com.jalnoren.utils;

import com.jalnoren.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 用 shell 命令 am start 启动 Activity（manifest 设置 CMD_START_ACTIVITY 为 true 时使用）
 */
public class ShellCmdBuilder {

    private final List<String> cmd = new ArrayList<>();

    /** 是否用 shell 命令启动 Activity */
    public static boolean isCmdStartActivity() {
        return App.get().METADATA.getBoolean("CMD_START_ACTIVITY", false);
    }

    public static ShellCmdBuilder get() {
        ShellCmdBuilder builder = new ShellCmdBuilder();
        builder.cmd.add("am");
        builder.cmd.add("start");
        return builder;
    }

    public ShellCmdBuilder setAction(String action) {
        return add("-a", action);
    }

    public ShellCmdBuilder addFlags(int flags) {
        return add("-f", String.valueOf(flags));
    }

    public ShellCmdBuilder setDataUri(String uri) {
        return add("-d", uri);
    }

    private ShellCmdBuilder add(String option, String value) {
        cmd.add(option);
        cmd.add(value);
        return this;
    }

    public void execShellCmd() {
        try {
            // Errors starting the process are logged and swallowed. The returned Process is not
            // waited on, so the command's outcome is not seen here.
            Runtime.getRuntime().exec(cmd.toArray(new String[0]));
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
