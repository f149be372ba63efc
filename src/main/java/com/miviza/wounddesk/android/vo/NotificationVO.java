/*
 * Models a notification for JSON mapping with Gson field names. It holds top-level strings for id,
 * app name, date, path, author and url. A Content block carries per-language title, info, image
 * and link texts under the keys en, de, fr and it, and the four language classes share the same
 * field layout and JSON names.
 */
package com.miviza.wounddesk.android.vo;

import com.google.gson.annotations.SerializedName;

public class NotificationVO {

    public String id;
    public String appname;
    public String date;
    public String path;
    public String author;
    public String url;

    /**
     * Final and created with the object, so content and its four language blocks are not null on a
     * freshly constructed instance.
     */
    public final Content content = new Content();

    public class Content {

        @SerializedName("en")
        public final DataEN dataEN = new DataEN();

        @SerializedName("de")
        public final DataDE dataDE = new DataDE();

        @SerializedName("fr")
        public final DataFR dataFR = new DataFR();

        @SerializedName("it")
        public final DataIT dataIT = new DataIT();

        /**
         * Holds the four blocks in the order en, de, fr, it, so index 0 is the en block; it keeps
         * the references that exist when Content is constructed.
         */
        public Object[] arr = {dataEN, dataDE, dataFR, dataIT};
    }

    public class DataEN {

        public String title;
        public String info;
        /**
         * JSON key img_path maps to imgName, link_text to linkText and link_url to linkUrl; the
         * other fields use their own names.
         */
        @SerializedName("img_path")
        public String imgName;
        @SerializedName("link_text")
        public String linkText;
        @SerializedName("link_url")
        public String linkUrl;
    }

    public class DataDE {
        public String title;
        public String info;
        @SerializedName("img_path")
        public String imgName;
        @SerializedName("link_text")
        public String linkText;
        @SerializedName("link_url")
        public String linkUrl;
    }

    public class DataFR {
        public String title;
        public String info;
        @SerializedName("img_path")
        public String imgName;
        @SerializedName("link_text")
        public String linkText;
        @SerializedName("link_url")
        public String linkUrl;
    }

    public class DataIT {
        public String title;
        public String info;
        @SerializedName("img_path")
        public String imgName;
        @SerializedName("link_text")
        public String linkText;
        @SerializedName("link_url")
        public String linkUrl;
    }

    /**
     * Prints only the top-level strings, not content.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n" + id + "\n");
        sb.append(appname + "\n");
        sb.append(date + "\n");
        sb.append(path + "\n");
        sb.append(author + "\n");
        sb.append(url + "\n");

        return sb.toString();
    }
}
