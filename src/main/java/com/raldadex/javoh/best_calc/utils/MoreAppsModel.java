/*
 * Holds four strings, photo_app, app_name, app_info and app_url, as public fields and through
 * matching getters and setters. @Keep stops code shrinking from removing or renaming the class.
 */
package com.raldadex.javoh.best_calc.utils;

import android.support.annotation.Keep;

@Keep
public class MoreAppsModel {
    public String photo_app;
    public String app_name;
    public String app_info;
    public String app_url;

    /**
     * Leaves all four fields null.
     */
    public MoreAppsModel(){
    }

    /**
     * The parameters come in the order app_info, app_name, app_url, photo_app, which is not the
     * field order, so callers must follow this signature.
     */
    public MoreAppsModel(String app_info, String app_name, String app_url, String photo_app) {
        this.photo_app = photo_app;
        this.app_name = app_name;
        this.app_info = app_info;
        this.app_url = app_url;
    }

    public String getApp_info() {
        return app_info;
    }

    public void setApp_info(String app_info) {
        this.app_info = app_info;
    }    public String getApp_name() {

        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

        public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }
    public String getPhoto_app() {
        return photo_app;
    }

    public void setPhoto_app(String photo_app) {
        this.photo_app = photo_app;
    }

    @Override
    public String toString() {
        return "MoreAppsModel{" +
                "app_info='" + app_info + '\'' +
                ", photo_app='" + photo_app + '\'' +
                ", app_name='" + app_name + '\'' +
                ", app_url='" + app_url + '\'' +
                '}';
    }
}
