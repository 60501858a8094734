package com.valdatia.storysaver;

/**
 * One row's data. getFilePath returns the path; lastModifed is formatted by the adapter as seconds,
 * with longer values cut to 10 digits.
 */
class recylerview_map_adapter {
        private String filePath,title;
        private Long lastModifed;
        recylerview_map_adapter(String filePath, String title,Long lastModifed) {
            this.filePath=filePath;
            this.title = title;
            this.lastModifed=lastModifed;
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
