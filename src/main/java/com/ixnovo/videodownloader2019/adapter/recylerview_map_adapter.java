/*
 * Holds one listed file: its path, display title and last-modified value, of which only the last
 * can change after construction.
 */
package com.ixnovo.videodownloader2019.adapter;

public class recylerview_map_adapter {

    /**
     * Returned by getFilePath; the adapter opens it as a local file path.
     */
    private String url;
    private String title;
    private Long lastModifed;


    public recylerview_map_adapter(String url, String title,Long lastModifed) {
        this.url = url;
        this.title = title;
        this.lastModifed = lastModifed;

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
