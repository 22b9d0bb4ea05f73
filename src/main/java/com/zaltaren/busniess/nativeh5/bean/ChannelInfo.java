package com.zaltaren.busniess.nativeh5.bean;

/**
 * Only title has a setter. url and enabled stay null and false unless they are filled another way.
 */
public class ChannelInfo {

    private String title;
    private String url;
    private boolean enabled;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
