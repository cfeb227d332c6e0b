package com.belvaren.massistant.skills.variables.types;

/**
 * A place: latitude and longitude with an optional name; its text form is "lat;lon[;name]". The
 * fields are public, so dialogs can read {skill.place.latitude}.
 */
public final class Location implements Comparable {
	public final double latitude;
	public final double longitude;
	public final String name;

	public Location(final String name, final double latitude, final double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
	}

	/** Null when the text is not "lat;lon[;name]". */
	public static Location parse(final String value) {
		if (value == null) {
			return null;
		}
		String[] parts = value.split(";", 3);
		if (parts.length < 2) {
			return null;
		}
		try {
			return new Location(parts.length > 2 ? parts[2] : null, Double.parseDouble(parts[0].trim()),
					Double.parseDouble(parts[1].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(final Object other) {
		return toString().compareTo(other.toString());
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof Location && toString().equals(other.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return latitude + ";" + longitude + (name == null ? "" : ";" + name);
	}
}
