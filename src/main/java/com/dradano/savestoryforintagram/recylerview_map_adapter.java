/*
 * Holds one row's file path, display title and last-modified value for recylerview_adapter. Only
 * the timestamp can change after construction, through setLastModifed.
 */
package com.dradano.savestoryforintagram;

class recylerview_map_adapter {
    private String filePath, title;

    private Long lastModifed;

    recylerview_map_adapter(String filePath, String title, Long lastModifed) {
        this.filePath = filePath;
        this.title = title;
        this.lastModifed = lastModifed;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTitle() {
        return title;
    }


    public Long getLastModifed() {
        return lastModifed;
    }

    public void setLastModifed(Long lastModifed) {
        this.lastModifed = lastModifed;
    }

}
