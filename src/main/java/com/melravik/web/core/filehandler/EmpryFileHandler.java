/*
 * Spring component implementing IFileHandler whose reads return null for any path, without
 * touching the file system.
 */
package com.melravik.web.core.filehandler;

import org.springframework.stereotype.Component;

@Component
public class EmpryFileHandler implements IFileHandler {
    @Override
    public byte[] readBytes(String path) {
        return null;
    }

    @Override
    public String readString(String path) {
        return null;
    }
}
