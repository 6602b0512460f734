/*
 * Writes each message to standard output as a LogEntry of source name, level tag and text.
 * getLogger builds a new Logger on every call.
 */
package unnamed;

/**
 * SDK 日志
 *
 * <p>每个日志对象带一个来源名；log(level, msg) 以 LogEntry 的格式
 * （级别`来源`内容）打印到标准输出。级别：0 错误，1 警告，2 调试。</p>
 */
public final class Logger {

    private static final String[] LEVELS = { "ERROR", "WARN", "DEBUG" };

    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public final void log(int level, String msg) {
        // Levels outside 0 to 2 print as their number; for example, level 5 gives the tag 5.
        String tag = level >= 0 && level < LEVELS.length ? LEVELS[level] : String.valueOf(level);
        System.out.println(new LogEntry(name, tag, msg));
    }
}
