/*
 * Maps the main block of a weather JSON answer by the JsonProperty names; other keys in the block,
 * such as feels_like, are ignored.
 */
package com.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Main {

    @JsonProperty("temp")
    double temp;
    @JsonProperty("pressure")
    double pressure;
    @JsonProperty("humidity")
    double humidity;
    @JsonProperty("temp_min")
    double temp_min;
    @JsonProperty("temp_max")
    double temp_max;
}
