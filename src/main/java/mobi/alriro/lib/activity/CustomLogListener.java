/*
 * A callback that receives a log message with its source class name and a level string.
 */
package mobi.alriro.lib.activity;

public interface CustomLogListener {
    void logCustom(String classname, String msg, String level);
}
