/*
 * Plain bean with a no-argument constructor and setters, so the JSON mapping can create and fill
 * it; callers compare attribute to tell folders from files.
 */
package com.drabero.mifisetting.model;

/**
 * One entry of a share folder listing, filled by Gson from the device's fileInfo array.
 * attribute "document" marks a folder; anything else is a file.
 */
public class DownloadFileInfo {

    private String fileName;

    /**
     * Starts as "" so a reply without the key still reads as a file.
     */
    private String attribute = "";

    public DownloadFileInfo() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }
}
