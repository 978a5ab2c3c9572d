package org.belnofen.widget.parse.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {
    /**
     * The whole stack trace of an error, as a log line shows it.
     */
    public static String errorMsg(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
