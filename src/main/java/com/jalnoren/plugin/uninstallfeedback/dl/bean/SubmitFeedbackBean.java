/*
 * Mutable record of one uninstall event: four String fields set through setters, none with a
 * getter, so only code that serializes the object reads them; unset fields stay null.
 */
package com.jalnoren.plugin.uninstallfeedback.dl.bean;

/**
 * 一条卸载记录：被卸载的包名、卸载时间（秒）、家长手机号，答了问卷时带所选选项的 id（逗号分隔）
 */
public class SubmitFeedbackBean {
    private String packageName;
    private String uninstallTime;
    private String phone;
    private String answer;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUninstallTime(String uninstallTime) {
        this.uninstallTime = uninstallTime;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
