/*
 * Stand-in for OkGo's HttpParams (com.lzy.okgo), which no registry serves: form values and file
 * parts of a request, numbers sent as their decimal text.
 */
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HttpParams {
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, List<FileWrapper>> fileParamsMap = new LinkedHashMap<>();

    public void put(HttpParams params) {
        if (params == null) return;
        urlParamsMap.putAll(params.urlParamsMap);
        fileParamsMap.putAll(params.fileParamsMap);
    }

    public void put(String key, String value) {
        if (key == null || value == null) return;
        List<String> values = new ArrayList<>();
        values.add(value);
        urlParamsMap.put(key, values);
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, float value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, double value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, File file, String fileName) {
        List<FileWrapper> files = new ArrayList<>();
        files.add(new FileWrapper(file, fileName));
        fileParamsMap.put(key, files);
    }

    public void putFileParams(String key, List<File> files) {
        List<FileWrapper> wrappers = new ArrayList<>();
        for (File file : files) wrappers.add(new FileWrapper(file, file.getName()));
        fileParamsMap.put(key, wrappers);
    }

    /**
     * No content type is kept here. OkGo's FileWrapper also carries a MediaType guessed from the
     * file name.
     */
    public static class FileWrapper {
        public final File file;
        public final String fileName;

        public FileWrapper(File file, String fileName) {
            this.file = file;
            this.fileName = fileName;
        }
    }
}
