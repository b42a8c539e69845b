/*
 * Converts a map of named values into a RestParams container for a REST request. String, Integer,
 * Boolean, Float, Double and Character values become text parameters via toString. File and byte[]
 * values become multipart FileParts, and any one of them marks the whole container as multipart.
 * Any other value type stops the conversion with an exception.
 */
package com.cyvonia.bi.rest.util;

import com.cyvonia.bi.rest.bean.RestParams;
import com.cyvonia.bi.rest.exception.RestException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;

/**
 * 参数工具类
 */
public class ParamsUtil {

    /**
     * Keys are visited in the map's own iteration order. A null value matches no branch and
     * reaches the unsupported-type throw, where value.getClass() raises NullPointerException
     * instead.
     */
    public static RestParams getRestParams(Map<String, Object> params) throws RestException {
        //参数
        RestParams paramsContainer = new RestParams();
        //参数类型
        boolean isMultipart = false;
        Object value;
        //循环添加参数基础类型
        for (String key : params.keySet()) {
            //获取参数
            value = params.get(key);
            //参数为String型
            if (value instanceof String) {
                paramsContainer.addParameter(key, (String) value);
                continue;
            }
            //参数为Integer型
            if (value instanceof Integer) {
                paramsContainer.addParameter(key, value.toString());
                continue;
            }
            //参数为Boolean型
            if (value instanceof Boolean) {
                paramsContainer.addParameter(key, value.toString());
                continue;
            }
            //参数为Float型
            if (value instanceof Float) {
                paramsContainer.addParameter(key, value.toString());
                continue;
            }
            //参数为Double型
            if (value instanceof Double) {
                paramsContainer.addParameter(key, value.toString());
                continue;
            }
            //参数为Character型
            if (value instanceof Character) {
                paramsContainer.addParameter(key, value.toString());
                continue;
            }
            //参数为文件型（包含图片）
            if (value instanceof File) {
                isMultipart = true;
                try {
                    // When the file does not exist, FilePart throws FileNotFoundException, which
                    // is rethrown wrapped in a RestException.
                    paramsContainer.addData(key, new FilePart(key, (File) value));
                } catch (FileNotFoundException e) {
                    throw new RestException(e);
                }
                continue;
            }
            //参数为byte数组
            if (value instanceof byte[]) {
                isMultipart = true;
                // The key serves as both the part name and the source's file name, e.g. key "img"
                // yields a part named "img" with file name "img".
                paramsContainer.addData(key, new FilePart(key, new ByteArrayPartSource(key, (byte[]) value)));
                continue;
            }
            //不支持该参数类型，抛出异常
            throw new RuntimeException("REST Parameter type is not supported:" + value.getClass());
        }
        //设置参数类型
        paramsContainer.setMultipart(isMultipart);
        // The flag is applied only after the loop, so it reflects every entry; an empty map yields
        // an empty, non-multipart container.
        return paramsContainer;
    }
}
