/*
 * Maps a full weather JSON answer into DataWeather with a default ObjectMapper. It checks that the
 * weather array gives one entry and that the main block is present.
 */
package com.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

public class DataWeatherTest {

	@Test
	public void mapsAWeatherResponse() throws Exception {

		String json = "{\"coord\":{\"lon\":13.41,\"lat\":52.52},"
				+ "\"weather\":[{\"id\":800,\"main\":\"Clear\",\"description\":\"clear sky\",\"icon\":\"01d\"}],"
				+ "\"base\":\"stations\",\"main\":{\"temp\":281.5,\"feels_like\":279.2,\"pressure\":1021,\"humidity\":70,"
				+ "\"temp_min\":280.1,\"temp_max\":282.6},\"wind\":{\"speed\":4.1},\"clouds\":{\"all\":0},"
				+ "\"dt\":1700000000,\"sys\":{\"country\":\"DE\"},\"id\":2950159,\"name\":\"Berlin\",\"cod\":200}";

		// This mapper keeps the default of failing on unknown keys, so keys such as base, wind or
		// cod must be ignored by the mapped types themselves.
		DataWeather weather = new ObjectMapper().readValue(json, DataWeather.class);

		assertEquals(1, weather.getWeather().size());
		assertNotNull(weather.getMain());
	}
}
