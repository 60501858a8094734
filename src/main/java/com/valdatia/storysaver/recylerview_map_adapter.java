package com.valdatia.storysaver;

/**
 * One row's data. getFilePath returns url; lastModifed is formatted by the adapter as seconds,
 * with longer values cut to 10 digits.
 */
class recylerview_map_adapter {
        private String url,title;
        private Long lastModifed;
        recylerview_map_adapter(String url, String title,Long lastModifed) {
            this.url=url;
            this.title = title;
            this.lastModifed=lastModifed;
        }

        public String getFilePath() {
            return url;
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
