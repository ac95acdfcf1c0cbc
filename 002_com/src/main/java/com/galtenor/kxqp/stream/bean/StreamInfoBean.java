package com.galtenor.kxqp.stream.bean;

import java.util.List;

public class StreamInfoBean {
    private String title;
    private String desc;
    private String source;
    private String imgUrl;
    private List<String> images;
    private String publishTime;
    private int commentNum;
    private boolean ad;
    private boolean bigPic;
    private boolean video;
    private boolean temp;
    private String adLogoUrl;
    private String platLogoUrl;
    private String detailUrl;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getSource() {
        return source;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public List<String> getImages() {
        return images;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public boolean isAd() {
        return ad;
    }

    public boolean isBigPic() {
        return bigPic;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isTemp() {
        return temp;
    }

    public String getAdLogoUrl() {
        return adLogoUrl;
    }

    public String getPlatLogoUrl() {
        return platLogoUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
