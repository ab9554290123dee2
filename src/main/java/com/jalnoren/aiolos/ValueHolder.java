package com.jalnoren.aiolos;

/**
 * Plain mutable holder with no validation and no synchronization, so instances should not be
 * shared across threads without outside locking. Every setter stores its argument as given,
 * including null, which replaces the field's default.
 */
class ValueHolder {
    /**
     * String fields start from one of two defaults: "0" for author, body, label, message, status
     * and version, and "" for the rest. Callers reading a value that was never set get that
     * default, not null.
     */
    private String author = "0";

    private String body = "0";

    /**
     * Numeric fields are left at Java's zero default, so an unset count, flags, index, level,
     * offset, timestamp or userId reads as 0.
     */
    private int count;

    private String detail = "";

    private String extra = "";

    private int flags;

    private String hint = "";

    private int index;

    private String label = "0";

    private int level;

    private String message = "0";

    private String note = "";

    private long offset;

    private String prefix = "";

    private String remark = "";

    private String source = "";

    private String status = "0";

    private String summary = "";

    private String tag = "";

    /**
     * title is the only String field without an initializer, so getTitle returns null until
     * setTitle is called.
     */
    private String title;

    private long timestamp;

    private long userId;

    private String version = "0";

    public String getAuthor() {
        return author;
    }

    public String getBody() {
        return body;
    }

    public int getCount() {
        return count;
    }

    public String getDetail() {
        return detail;
    }

    public int getFlags() {
        return flags;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public int getLevel() {
        return level;
    }

    public String getNote() {
        return note;
    }

    public long getOffset() {
        return offset;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSource() {
        return source;
    }

    public String getSummary() {
        return summary;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getUserId() {
        return userId;
    }

    public String getVersion() {
        return version;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setFlags(int queryFlags) {
        this.flags = queryFlags;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
