/*
 * Plain data holder for one menu entry: a title, a link, a thumbnail link and an int flag.
 * CustomListAdapter treats that flag as a submenu marker only when it equals 1. The strings stay
 * null and the flag 0 until they are set.
 */
package it.mtl.tifomolfetta.model;

public class Movie {
    private String title, url, thumbnailUrl;
    private int isSubmenu;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getIsSubmenu() {
        return isSubmenu;
    }

    public void setIsSubmenu(int isSubmenu) {
        this.isSubmenu = isSubmenu;
    }
}
