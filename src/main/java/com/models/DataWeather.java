/*
 * Maps a weather JSON response onto fields by Jackson property name, keeping only the weather list
 * and main block typed and reachable through accessors. Every other property is held as an untyped
 * Object, and id is an int that stays 0 when absent.
 */
package com.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class DataWeather {

    @JsonProperty("coord")
    Object coord;
    @JsonProperty("weather")
    private ArrayList<Weather> weather = null;
    @JsonProperty("base")
    Object base;
    @JsonProperty("main")
    private Main main;
    @JsonProperty("wind")
    Object wind;
    @JsonProperty("rain")
    Object rain;
    @JsonProperty("clouds")
    Object clouds;
    @JsonProperty("dt")
    Object dt;
    @JsonProperty("sys")
    Object sys;
    @JsonProperty("id")
    int id;
    @JsonProperty("name")
    Object name;
    @JsonProperty("cod")
    Object cod;
    @JsonProperty("message")
    Object message;


    public void setWeather(ArrayList<Weather> weather) {
        this.weather = weather;
    }

    public ArrayList<Weather> getWeather() {
        return weather;
    }

    public void setMain(Main main) {
        this.main = main;
    }

    public Main getMain() {
        return main;
    }
}
