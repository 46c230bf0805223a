/*
 * Turns text shared from another app into a caption and an image address. extractData finds the
 * first web link, downloads that page and looks for its og:image meta tag. It reads the page over
 * the network while it runs, so it blocks its caller.
 */
package com.gardavia.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a shared photo link: the caption is the shared text without the link, and the image is
 * the og:image of the linked page. On any failure the fields stay null.
 */
public class InstagramApi {

	public String captionText, imageLink;
	private String sharedText;

	/**
	 * A link runs from http or https up to the next whitespace.
	 */
	private static final Pattern LINK = Pattern.compile("https?://\\S+");
	/**
	 * Matches only a tag that has property before content, both in double quotes.
	 */
	private static final Pattern OG_IMAGE = Pattern
			.compile("<meta[^>]*property=\"og:image\"[^>]*content=\"([^\"]*)\"");

	public InstagramApi() {
	}

	/**
	 * extractData needs the text set here.
	 */
	public InstagramApi(String sharedText) {
		this.sharedText = sharedText;
	}

	public void extractData() {
		try {
			Matcher link = LINK.matcher(sharedText);
			// Without a link nothing is fetched and both fields stay null.
			if (!link.find())
				return;
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new URL(link.group()).openStream(), "UTF-8"));
			StringBuilder page = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null)
				page.append(line);
			in.close();
			Matcher image = OG_IMAGE.matcher(page);
			if (image.find()) {
				captionText = sharedText.replace(link.group(), "").trim();
				imageLink = image.group(1);
			}
		} catch (IOException e) {
		}
	}
}
