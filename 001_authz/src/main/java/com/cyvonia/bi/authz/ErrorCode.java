/*
 * Holds the integer error codes that LicenceException carries. The licence XML loaders in this
 * document raise the literal 42, which equals XML_LOAD_ERROR, and the savers raise XML_SAVE_ERROR.
 */
package com.cyvonia.bi.authz;

/**
 * 自定义错误类型
 */
public class ErrorCode {
    /**
     * LicenceException falls back to this code when a constructor gets neither an explicit code
     * nor a LicenceException cause to copy one from.
     */
    public static final int UNDEFINE = -1;
    /**未发现支持解析的授权文件；*/
    public static final int NO_LICENCE = 0;
    /**授权文件中的机器码不正确；*/
    public static final int MACHINE_CODE_INCORRECT = 1;
    /**授权文件已经过期；*/
    public static final int EXPIRED = 2;
    /**授权文件中的产品标识/名称不正确；*/
    public static final int UNKNOWN_PRODUCT_ID = 3;
    /**授权文件中的功能标识不正确；*/
    public static final int UNKNOWN_FUNC_ID = 4;
    /**授权文件中的功能模块待允许运行；*/
    public static final int NO_AUTHORRIZE_FUNC = 5;

    //此错误类型是指：授权文件的加密公钥无法读取；
    /**加密公钥加载错误*/
    public static final int ENCRYPTKEY_LOAD_ERROR = 6; 

    //此错误类型是指：授权文件的加密公钥有误；
    /**加密公钥文件错误*/
    public static final int ENCRYPTKEY_FILE_ERROR = 7; 

    //此错误类型是指：授权文件加密错误；
    /**文件加密错误*/
    public static final int ENCRYPT_ERROR = 8; 

    //此错误类型是指：授权文件的解密私钥无法读取；
    /**解密私钥加载错误*/
    public static final int DECRYPTKEY_LOAD_ERROR = 9; 

    //此错误类型是指：授权文件的解密私钥有误或者授权文件不是合法的的授权文件；
    /**解密私钥文件错误*/
    public static final int DECRYPTKEY_FILE_ERROR = 10; 

    //此错误类型是指：授权文件解密错误；
    /**文件解密错误*/
    public static final int DECRYPT_ERROR = 11; 

    //此错误类型是指：系统无法找到授权公钥；
    /**公钥查找失败或失败*/
    public static final int PUBKEY_NOTFOUND = 12; 

    //此错误类型是指：系统无法找到授权私钥；
    /**私钥查找失败或失败*/
    public static final int PRIKEY_NOTFOUND = 13; 

    /**授权格式错误*/
    public static final int FORMATTE_ERROR = 14;
    /**产品标识标识错误*/
    public static final int PRODUCT_ID_ERROR = 15;

    /**缺少模块标识*/
    public static final int NO_MODULE_ID = 15;

    /**XML加载错误*/
    public static final int XML_LOAD_ERROR = 42;
    /**XML保存出错*/
    public static final int XML_SAVE_ERROR = 52;
    
    /**
     * The private constructor stops instantiation from outside, so the class serves only as a
     * holder of constants.
     */
    private ErrorCode(){}

}
