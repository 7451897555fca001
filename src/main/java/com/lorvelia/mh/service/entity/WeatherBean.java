/*
 * Holds one weather reading in three parts: current conditions, a forecast and the place, each a
 * mutable bean reached through the outer object's getters and setters. The parts are non-static
 * inner classes, so every instance belongs to an enclosing WeatherBean and is created from one,
 * for example weather.new NowBean(). Every value is a String kept exactly as set, with no parsing
 * or validation, and each toString nests the dumps of the parts it holds.
 */
package com.lorvelia.mh.service.entity;

public class WeatherBean {
    /**
     * Null until setNow runs; getNow then returns null, and toString prints now=null.
     */
    private NowBean now;
    private ForecastBean forecast;
    private BasicBean basic;

    public NowBean getNow() {
        return now;
    }

    public void setNow(NowBean now) {
        this.now = now;
    }

    public ForecastBean getForecast() {
        return forecast;
    }

    public void setForecast(ForecastBean forecast) {
        this.forecast = forecast;
    }

    public BasicBean getBasic() {
        return basic;
    }

    public void setBasic(BasicBean basic) {
        this.basic = basic;
    }

    @Override
    public String toString() {
        // Concatenation calls each part's toString, so the three inner dumps nest inside this one;
        // a missing part shows as the word null instead of failing.
        return "WeatherBean{" +
                "now=" + now +
                ", forecast=" + forecast +
                ", basic=" + basic +
                '}';
    }

    /**
     * Current conditions; being an inner class it can only be built through an existing
     * WeatherBean.
     */
    public class NowBean {
        private String cond_icon;
        /**
         * Temperature as text; no unit or number format is enforced, so a caller doing arithmetic
         * must parse it and handle a bad value itself.
         */
        private String temp;
        private String cond_text;
        private String humidity;
        private String wind_speed;
        private String cond_code;

        /**
         * Accessor names keep the field's underscore as it stands (getCond_icon), so callers must
         * use that exact spelling.
         */
        public String getCond_icon() {
            return cond_icon;
        }

        public void setCond_icon(String cond_icon) {
            this.cond_icon = cond_icon;
        }

        public String getTemp() {
            return temp;
        }

        public void setTemp(String temp) {
            this.temp = temp;
        }

        public String getCond_text() {
            return cond_text;
        }

        public void setCond_text(String cond_text) {
            this.cond_text = cond_text;
        }

        public String getHumidity() {
            return humidity;
        }

        public void setHumidity(String humidity) {
            this.humidity = humidity;
        }

        public String getWind_speed() {
            return wind_speed;
        }

        public void setWind_speed(String wind_speed) {
            this.wind_speed = wind_speed;
        }

        public String getCond_code() {
            return cond_code;
        }

        public void setCond_code(String cond_code) {
            this.cond_code = cond_code;
        }

        @Override
        public String toString() {
            // Each value is wrapped in single quotes, so a null field prints as 'null', which
            // reads the same as the text null.
            return "NowBean{" +
                    "cond_icon='" + cond_icon + '\'' +
                    ", temp='" + temp + '\'' +
                    ", cond_text='" + cond_text + '\'' +
                    ", humidity='" + humidity + '\'' +
                    ", wind_speed='" + wind_speed + '\'' +
                    ", cond_code='" + cond_code + '\'' +
                    '}';
        }
    }

    /**
     * Forecast values split into day and night pairs for condition text, icon and code, plus
     * minimum and maximum temperature, humidity and wind speed.
     */
    public class ForecastBean {
        /**
         * Stored as given; nothing checks that either value is numeric or that temp_min is not
         * above temp_max.
         */
        private String temp_min;
        private String cond_text_night;
        private String cond_icon_day;
        private String cond_text_day;
        private String cond_icon_night;
        /**
         * Shares its name with NowBean's humidity but is a separate field, so setting one leaves
         * the other unchanged.
         */
        private String humidity;
        private String wind_speed;
        private String temp_max;
        private String cond_code_day;
        private String cond_code_night;

        public String getTemp_min() {
            return temp_min;
        }

        public void setTemp_min(String temp_min) {
            this.temp_min = temp_min;
        }

        public String getCond_text_night() {
            return cond_text_night;
        }

        public void setCond_text_night(String cond_text_night) {
            this.cond_text_night = cond_text_night;
        }

        public String getCond_icon_day() {
            return cond_icon_day;
        }

        public void setCond_icon_day(String cond_icon_day) {
            this.cond_icon_day = cond_icon_day;
        }

        public String getCond_text_day() {
            return cond_text_day;
        }

        public void setCond_text_day(String cond_text_day) {
            this.cond_text_day = cond_text_day;
        }

        public String getCond_icon_night() {
            return cond_icon_night;
        }

        public void setCond_icon_night(String cond_icon_night) {
            this.cond_icon_night = cond_icon_night;
        }

        public String getHumidity() {
            return humidity;
        }

        public void setHumidity(String humidity) {
            this.humidity = humidity;
        }

        public String getWind_speed() {
            return wind_speed;
        }

        public void setWind_speed(String wind_speed) {
            this.wind_speed = wind_speed;
        }

        public String getTemp_max() {
            return temp_max;
        }

        public void setTemp_max(String temp_max) {
            this.temp_max = temp_max;
        }

        public String getCond_code_day() {
            return cond_code_day;
        }

        public void setCond_code_day(String cond_code_day) {
            this.cond_code_day = cond_code_day;
        }

        public String getCond_code_night() {
            return cond_code_night;
        }

        public void setCond_code_night(String cond_code_night) {
            this.cond_code_night = cond_code_night;
        }

        @Override
        public String toString() {
            // Fields print in declaration order, not grouped by day and night, each quoted as in
            // NowBean.
            return "ForecastBean{" +
                    "temp_min='" + temp_min + '\'' +
                    ", cond_text_night='" + cond_text_night + '\'' +
                    ", cond_icon_day='" + cond_icon_day + '\'' +
                    ", cond_text_day='" + cond_text_day + '\'' +
                    ", cond_icon_night='" + cond_icon_night + '\'' +
                    ", humidity='" + humidity + '\'' +
                    ", wind_speed='" + wind_speed + '\'' +
                    ", temp_max='" + temp_max + '\'' +
                    ", cond_code_day='" + cond_code_day + '\'' +
                    ", cond_code_night='" + cond_code_night + '\'' +
                    '}';
        }
    }

    /**
     * Location part of the reading, city and country text; also an inner class tied to a
     * WeatherBean.
     */
    public class BasicBean {
        private String city;
        private String country;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        @Override
        public String toString() {
            return "BasicBean{" +
                    "city='" + city + '\'' +
                    ", country='" + country + '\'' +
                    '}';
        }
    }
}
