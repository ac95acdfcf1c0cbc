package com.mibelor.maid.main.ad;

public class UserChannel {
    private String id;
    private String title;
    private String url;
    private String category;

    public UserChannel(String id, String title, String url, String category) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCategory() {
        return category;
    }
}
