/*
 * Mirrors the ads reply as two nested groups, ad unit settings and permission settings, each with
 * an integer active flag.
 */
package com.quameno.sasaaa.model;

import com.google.gson.Gson;

public class Ads {

    public class Admob{
        public int active;
        public String banner;
        public String interstitial;
    }

    public class Permision{
        public int active;
        public String devid;
        public String appid;
    }

    public Admob admob;
    public Permision permision;

    /**
     * Gson leaves out fields that are null by default.
     */
    public String toJSON(){
        return new Gson().toJson(this);
    }

}
