package com.obnevex.vizmato_framework.content;

/**
 * Where on-demand content is fetched from: a base URL that resource names are appended to.
 */
public class ContentSource {
    private String baseUrl = "";

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getUrl(String name) {
        return baseUrl + name;
    }
}
