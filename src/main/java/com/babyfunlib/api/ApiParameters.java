package com.babyfunlib.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One server call: the method name, its parameters and its files, in the order they were added.
 */
public class ApiParameters {

    private String method;

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    private final Map<String, FileItem> attachments = new LinkedHashMap<String, FileItem>();

    public void setMethod(String methodName) {
        this.method = methodName;
    }

    public String getMethod() {
        return method;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addAttachment(String key, FileItem file) {
        attachments.put(key, file);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, FileItem> getAttachments() {
        return attachments;
    }
}
