/*
 * Reads a Sitemap's DOM document and fills that Sitemap with its URL entries. parseSitemap picks a
 * path from the sitemap's type, compared without regard to case. One path turns each entry
 * element's child texts into a SitemapUrl. The other builds a child Sitemap and parser for each
 * listed location and adds that child's URLs to this sitemap. The visited set is handed to every
 * child parser, so each location is parsed at most once in the whole tree, and entries whose
 * location fails Sitemap.isURLValid against the base URL are printed to standard error and
 * skipped.
 */
package com.dalteria.scanner.http.sitemap;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SitemapParser {

	private   Sitemap sitemap = null;
	private  ArrayList<URL> urls = null;
	private boolean valid = true;
	// locations of the sitemaps read so far, shared with the parsers of the sitemaps an index lists
	private HashSet<String> visited = new HashSet<String>();
	/**
	 * Strings built in the static block below; the type checks, tag names and error messages all
	 * index into this table.
	 */
	private final static String str[];




	/* Decode the string table */
	static {
		// Each entry is XORed character by character with a five-value key that repeats by
		// position, so the sixth character (j = 5) gives j % 5 = 0 and uses key 96.
		String tmp[] = new String[11];
		for (int i = 0; i < tmp.length; i++) {
			char ch[] = "".toCharArray();
			for (int j = 0; j < ch.length; j++) {
				int key;
				switch (j % 5) {
				case 0: key = 96; break;
				case 1: key = 27; break;
				case 2: key = 105; break;
				case 3: key = 89; break;
				default: key = 82; break;
				}
				ch[j] = (char) (ch[j] ^ key);
			}
			tmp[i] = new String(ch).intern();
		}
		str = tmp;
	}

	public  SitemapParser(Sitemap sitemap) {
		this.sitemap = sitemap;
	}

	/**
	 * An unknown type sets valid to false and returns false without touching the sitemap.
	 */
	public  boolean parseSitemap(){
		if(sitemap.getSitemap_type().equalsIgnoreCase(str[5])) {
			return parseUrlSet();
		}
		if(sitemap.getSitemap_type().equalsIgnoreCase(str[4])) {
			return parseSitemapIndex();
		}
		valid = false;
		return false;
	}


	/**
	 * Nothing resets this flag, so once false it stays false for this parser.
	 */
	public boolean isSitemapValid() {
		return valid;
	}
	/**
	 * parseSitemap runs again on every call.
	 */
	public Sitemap getParsedSiteMap() {
		parseSitemap();
		return sitemap;
	}
	private boolean parseUrlSet()
	{
		boolean result = true;
		NodeList nl = this.sitemap.getSitemap_doc().getElementsByTagName(str[10]);
		int j=0;
		// The flag is set only when at least one element matched, so a document with no entries
		// leaves urlsfetched as it was; the result of isSitemapEmpty is not used.
		while (true){
			if(j>= nl.getLength())  {
				if (nl.getLength()>0) {
					this.sitemap.setUrlsfetched(true);
					this.sitemap.isSitemapEmpty();
				}
				break;
			}
			Node nNode = nl.item(j);
			if (nNode.getNodeType() ==  Node.ELEMENT_NODE)
			{
				Element eElement = (Element) nNode;

				// A missing child element gives null, which is passed to SitemapUrl as it is.
				String loc = getChildText(eElement, str[2]);
				String lastmod = getChildText(eElement, str[6]);
				String changefreq = getChildText(eElement, str[9]);
				String priority = getChildText(eElement, str[7]);


				if(Sitemap.isURLValid(this.sitemap.getBase_url().toString(), loc))
					this.sitemap.addSitemapUrl(new SitemapUrl(loc,changefreq,priority,lastmod));
				else
					System.err.println(str[0]+loc+str[8]+this.sitemap.toString());
			}
			j++;
		}

		// result is never changed, so this always returns true.
		return result;
	}
	/* Return the text of the child element with the given name */
	private String getChildText(Element elem, String name){
		// Takes the first matching descendant at any depth, not only a direct child, and returns
		// null if there is none or it has no child node; otherwise only its first child node is
		// read, so text split by a comment keeps just the part before it.
		Element child = (Element)elem.getElementsByTagName(name).item(0);
		if (child == null) return null;
		Node n = child.getChildNodes().item(0);
		if (n == null) return null;
		return n.getNodeValue().trim();
	}
	private  boolean parseSitemapIndex()
	{

		NodeList nl = this.sitemap.getSitemap_doc().getElementsByTagName(str[3]);
		int i=0; 
		while(true){
			if(i>=nl.getLength()) {
				if (nl.getLength()>0) {
					this.sitemap.setUrlsfetched(true);
					this.sitemap.isSitemapEmpty();
				}
				break;
			}
			Node nNode = nl.item(i);

			String loc = "";

			if (nNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element eElement = (Element) nNode;
				loc =getChildText(eElement,str[2]);
				if(Sitemap.isURLValid(this.sitemap.getBase_url().toString(),loc)) {
					// The child sitemap gets this sitemap's base URL, so its entries are checked
					// against the same base.
					Sitemap siteObj = new Sitemap(loc,this.sitemap.getBase_url().toString());
					SitemapParser parser = new SitemapParser(siteObj);
					// Sharing one set stops a loop between indexes that list each other.
					parser.visited = visited;
					// add returns false for a location seen before, so the Sitemap just built is
					// used without being parsed.
					if (visited.add(loc))
						siteObj = parser.getParsedSiteMap();
					for(SitemapUrl su : siteObj.getSitemap_urls()) {
						this.sitemap.addSitemapUrl(su);
					}
				}
				else
					System.err.println(str[0] +loc + str[1] + this.sitemap.toString());

			}
			i++;
		} 


		// Returns true whether or not any entries were found.
		return true;
	}
}
