/*
 * Read-only uninstall-survey option: an id plus display text, exposed through getters with no
 * setters.
 */
package com.jalnoren.plugin.uninstallfeedback.dl.bean;

/**
 * 卸载问卷的一个选项（卸载原因）
 */
public class QuestionBean {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
