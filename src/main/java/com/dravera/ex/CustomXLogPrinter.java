/*
 * A printer handed to XLog alongside the file printer; it ignores the path and discards every
 * message.
 */
package com.dravera.ex;

import com.elvishew.xlog.printer.Printer;

/**
 * XLog 自定义打印器，当前不输出任何内容
 */
public class CustomXLogPrinter implements Printer {


    public CustomXLogPrinter(String logDiskPath) {

    }
    @Override
    public void println(int level, String tag, String msg) {

    }

}
