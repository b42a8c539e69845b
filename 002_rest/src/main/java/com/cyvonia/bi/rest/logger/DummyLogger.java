/*
 * Implements RestLogger with methods that do nothing, so callers can log without checking for a
 * null logger.
 */
package com.cyvonia.bi.rest.logger;

/**
 * REST接口简单处理器
 *
 * 当应用程序没有设置logger时，使用简单处理器，为了防止空指针异常。
 */
public class DummyLogger implements RestLogger {

    @Override
    public void debug(String message) {

    }

    @Override
    public void warning(String message, Throwable throwable) {

    }

    @Override
    public void error(String message, Throwable throwable) {

    }
}
