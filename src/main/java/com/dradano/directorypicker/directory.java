package com.dradano.directorypicker;

/**
 * Name and path of one list entry; the fields named getName and getPath hold the values
 * themselves.
 */
public class directory {
    private String getName = "";
    private String getPath = "";

    public directory(String getName, String getPath) {
        this.getName = getName;
        this.getPath = getPath;
    }

    public String getName() {
        return getName;
    }

    public void setName(String getName) {
        this.getName = getName;
    }

    public String getPath() {
        return getPath;
    }

    public void setPath(String getPath) {
        this.getPath = getPath;
    }
}
