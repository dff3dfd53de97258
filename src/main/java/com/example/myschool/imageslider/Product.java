/*
 * Holds one slide's id, name and image URL; only the image URL has a getter.
 */
package com.example.myschool.imageslider;

// One slide of the advert strip
public class Product {

	private String id;
	private String name;
	private String imageUrl;

	public Product(String id, String name, String imageUrl) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
