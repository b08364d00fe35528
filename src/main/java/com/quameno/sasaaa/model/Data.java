/*
 * Models the data reply as a list of title and content items, shaped like the JSON sample below.
 */
package com.quameno.sasaaa.model;

import com.google.gson.Gson;

import java.util.ArrayList;

public class Data {

    /*
    {
    "items": [
              {
              "title": "",
              "content": ""
              }]
    }
     */

    public class Item{
        public String title;
        public String content;
    }

    /**
     * Stays null when the reply has no items key.
     */
    public ArrayList<Item> items;

    public String toJSON(){
        return new Gson().toJson(this);
    }

}
