/*
 * Holds one process-wide RestLogger behind an eagerly created singleton and forwards debug,
 * warning and error calls to it. The logger starts as a DummyLogger and can be replaced through
 * setRestLogger, and neither path stores null, so forwarding never meets a null logger.
 */
package com.cyvonia.bi.rest.logger;

/**
 * REST接口日志管理器
 *
 * 单例模式，必须通过静态方法getInstance()取得该类的对象；
 * 设置日志处理器实现类对象，调用setRestLogger(RestLogger logger)方法。
 */
public class RestLoggerManager {

    private static final RestLoggerManager instance = new RestLoggerManager();

    private RestLogger logger;

    private RestLoggerManager() {
        logger = new DummyLogger();
    }

    public static RestLoggerManager getInstance() {
        return instance;
    }

    /**
     * 设置日志处理器。
     *
     * @param logger
     */
    public void setRestLogger(RestLogger logger) {
        // Passing null restores a DummyLogger rather than storing null, so the forwarding methods
        // need no null checks.
        if (logger == null) {
            this.logger = new DummyLogger();
        } else {
            this.logger = logger;
        }
    }

    public void debug(String message) {
        logger.debug(message);
    }

    public void warning(String message, Throwable throwable) {
        logger.warning(message, throwable);
    }

    public void error(String message, Throwable throwable) {
        logger.error(message, throwable);
    }
}
