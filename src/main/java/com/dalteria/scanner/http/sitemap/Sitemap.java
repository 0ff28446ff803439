package com.dalteria.scanner.http.sitemap;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * A sitemap (a url set or a sitemap index) read from a URL or a file.
 */
public class Sitemap {

	private String location = "";
	private String base_url = "";
	private Document sitemap_doc = null;
	/** Name of the root element, "" when the sitemap could not be read */
	private String sitemap_type = "";
	private ArrayList<SitemapUrl> sitemap_urls = new ArrayList<SitemapUrl>();
	private boolean urlsfetched = false;

	public Sitemap(String location, String baseUrl) {
		this.location = location;
		this.base_url = baseUrl;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// A location that parses as a URL is fetched through its URL string; a
				// MalformedURLException falls back to reading the same text as a file path.
				sitemap_doc = factory.newDocumentBuilder().parse(new URL(location).toString());
			} catch (MalformedURLException e) {
				sitemap_doc = factory.newDocumentBuilder().parse(new File(location));
			}
			sitemap_type = sitemap_doc.getDocumentElement().getNodeName();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getBase_url() {
		return base_url;
	}

	public Document getSitemap_doc() {
		return sitemap_doc;
	}

	public String getSitemap_type() {
		return sitemap_type;
	}

	public ArrayList<SitemapUrl> getSitemap_urls() {
		return sitemap_urls;
	}

	public void addSitemapUrl(SitemapUrl url) {
		sitemap_urls.add(url);
	}

	public void setUrlsfetched(boolean urlsfetched) {
		this.urlsfetched = urlsfetched;
	}

	public boolean isSitemapEmpty() {
		// Counts as empty until setUrlsfetched(true) is called, even when URLs were already added.
		return !urlsfetched || sitemap_urls.isEmpty();
	}

	/**
	 * A location is valid when it is a URL on the host of the base URL.
	 */
	public static boolean isURLValid(String base, String location) {
		if (location == null) {
			return false;
		}
		try {
			return new URL(location).getHost().equalsIgnoreCase(new URL(base).getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return location;
	}
}
