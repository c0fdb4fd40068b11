/*
 * Gson-mapped holder for one viral message: a title and body, an image address with its width and
 * height, and a link with its label; Lombok's @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.telsanor.platform.android.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ViralMessage {
	@SerializedName("message_title")
	private String messageTitle;

	@SerializedName("message_body")
	private String messageBody;

	@SerializedName("image_url")
	private String imageUrl;

	@SerializedName("image_width")
	private int imageWidth;

	@SerializedName("image_height")
	private int imageHeight;

	@SerializedName("link_url")
	private String linkUrl;

	@SerializedName("link_text")
	private String linkText;
}
