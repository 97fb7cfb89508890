/*
 * Contract for reading the content found at a path, either as bytes or as text.
 */
package com.melravik.web.core.filehandler;

public interface IFileHandler {
    /**
     * 读字节数组
     */
    byte[] readBytes(String path);

    /**
     * 读字符串
     */
    String readString(String path);
}
