/*
 * Plain mutable holder that the picker fills and sorts by name; the adapter shows the name and
 * uses the path to navigate or return.
 */
package com.dradano.directorypicker;

/**
 * Name and path of one list entry.
 */
public class directory {
    private String name = "";
    private String path = "";

    public directory(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
