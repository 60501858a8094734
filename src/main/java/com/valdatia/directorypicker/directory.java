/*
 * Holds one list entry's display name and absolute path; MyAdapter shows the name, and the picker
 * acts on the path when it is tapped.
 */
package com.valdatia.directorypicker;

public class directory {
    private  String name= "";
    private  String path= "";
    public directory(String name,String path){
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
