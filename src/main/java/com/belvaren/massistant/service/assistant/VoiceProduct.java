package com.belvaren.massistant.service.assistant;

import android.content.Context;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.service.i.tts.InstalledPackages;

/**
 * Domain model class, representing voice product
 */
public final class VoiceProduct implements Priceable{

	private final String path;
	private final String name;
	private final String description;
	private final int sampleRate;
	private final String language;
	private final int bitDepth;
	private final String category;
	private final long timestamp;

	/**
	 * Constructs new VoiceProduct with the given parameters
	 * @param timestamp timestamp to use
	 * @param name name of the product
	 * @param uri path to the product definition
	 * @param sampleRate sample rate of the product
	 * @param price price of the product
	 * @param language language that is processed by this product
	 * @param category category of the voice product
	 * @param description description of the product
	 */
	public VoiceProduct(long timestamp, String name, String uri, String sampleRate, String price,
						String language, String category, String description) {
		// Every string must be non-null and non-empty; sampleRate and price must also be decimal
		// integers, or Integer.parseInt throws NumberFormatException.
		if (ArrayChecks.isAnyEmpty(name, uri, sampleRate, sampleRate, price, language, category, description))
			throw new IllegalArgumentException("Voice product is not fully defined");
		// The timestamp doubles as the product id returned by getId.
		this.timestamp = timestamp;
		this.path = uri;
		this.name = name;
		this.sampleRate = Integer.parseInt(sampleRate);
		// This field holds the parsed price, and getPrice returns it.
		this.bitDepth = Integer.parseInt(price);
		this.category = category;
		this.description = description;
		this.language = language;
	}

	/**
	 * Returns product id
	 * @return long with product id
	 */
	@Override
	public long getId() {
		// Two products built with the same timestamp share the same id.
		return timestamp;
	}

	/**
	 * Gets specified sample rate of the product
	 * @return int with sample rate
	 */
	public int getSampleRate() {
		return sampleRate;
	}

	/**
	 * Gets price of the product
	 * @return int with price of the product
	 */
	@Override
	public int getPrice() {
		return bitDepth;
	}

	/**
	 * Gets product description
	 * @return String with product description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Gets the path associated with the product installation
	 * @return path of product installation
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Gets product name
	 * @return String with product name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Checks whether the package with the product name is installed
	 */
	public boolean isAvailable(Context ctx) {
		// The product name is used as the package name for the install check.
		return InstalledPackages.isPackageInstalled(ctx, getName());
	}

	/**
	 * Returns the category of the product
	 * @return String with product category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Gets product language
	 * @return String with product language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Returns the same value as getName.
	 */
	public String getDisplayName() {
		return name;
	}
}
