package com.cyvonia.bi.rest.logger;

/**
 * REST接口日志处理器接口
 */
public interface RestLogger {

    /**
     * 调试信息
     *
     * @param message
     */
    public void debug(String message);

    /**
     * 警告信息
     *
     * @param message
     * @param throwable
     */
    public void warning(String message, Throwable throwable);

    /**
     * 错误信息
     *
     * @param message
     * @param throwable
     */
    public void error(String message, Throwable throwable);
}
