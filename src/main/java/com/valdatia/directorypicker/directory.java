package com.valdatia.directorypicker;

/**
 * Plain name and path pair. The constructor always overwrites the empty defaults.
 */
public class directory {
    private  String getName= "";
    private  String getPath= "";
    public directory(String name,String path){
        getName = name;
        getPath = path;
    }

    public String getName() {
        return getName;
    }

    public void setName(String name) {
        getName = name;
    }

    public String getPath() {
        return getPath;
    }

    public void setPath(String path) {
        getPath = path;
    }
}
