/*
 * Serializable weather report holding the current temperature, city and date, plus a list of
 * WeatherDeatil entries that starts empty. WeatherDeatil is a static nested class, so it can be
 * built and serialized without a WeatherBean instance. All of its fields, temperatures included,
 * are strings.
 */
package com.quarirex.fmm.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取天气
 */

public class WeatherBean implements Serializable {

    public static final long serialVersionUID = 1L;

    public static class WeatherDeatil implements Serializable {
        public static final long serialVersionUID = 1L;

        public String dayOfWeek;
        public String weather;
        public String low;
        public String high;
        public String future;
        public String cleanCarTips;
        public String clean;
        public String icon;
    }

    public String currTemp;
    public String cityName;
    public String forecastDate;


    public List<WeatherDeatil> weatherDataList = new ArrayList<WeatherDeatil>();


}
