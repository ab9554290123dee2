/*
 * Read-only baby record with getters only; sex stays a string, so compare it with "1" as text.
 */
package com.jalnoren.plugin.account.bean;

/**
 * 宝宝信息：生日（秒）、名字、性别（"1" 男）
 */
public class BabyInfoBean {

    private long birthday;
    private String name;
    private String sex;

    public long getBirthday() {
        return birthday;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }
}
