/*
 * Jackson-bound geographic point; ChatActivity's chats use it as the epicentro. Either value may
 * be null when absent from the JSON.
 */
package com.cylatix.endereco;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A position: latitude and longitude in degrees.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Endereco {

	private Double latitude;
	private Double longitude;

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
