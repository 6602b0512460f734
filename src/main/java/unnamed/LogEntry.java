/*
 * Formats one log record as tag`source`detail, showing a null detail as NULL; toString also prints
 * the stack trace of a Throwable detail on every call.
 */
package unnamed;

/**
 * 日志条目
 *
 * <p>以 ` 连接 tag、source 和内容；内容为异常时 toString 会打印其堆栈。</p>
 */
public final class LogEntry {

    private String source = null;

    private String tag = null;

    private Object detail = null;

    public LogEntry(String source, String tag, Object detail) {
        this.source = source;
        this.tag = tag;

        if (detail == null) {
            detail = "NULL";
        }
        this.detail = detail;
    }

    public final String toString() {
        if (detail instanceof Throwable) {
            ((Throwable) detail).printStackTrace();
        }
        return StringUtil.concat5(tag, "`", source, "`", detail.toString());
    }
}
