/*
 * Holds one sitemap entry's location, change frequency, priority and last-modified text as plain
 * strings, which SitemapParser fills from an entry's child elements. The fields start as empty
 * strings, but the constructor replaces them with whatever it is given, null included.
 */
package com.dalteria.scanner.http.sitemap;

public class SitemapUrl {

	private String location = "";
	private String changeFreq = "";
	private String priority = "";
	private String lastModified = "";

	/**
	 * Strings built in the static block below; only toString uses them.
	 */
	private final static String str[];

	/* Decode the string table */
	static{
		// Each entry is XORed with a five-value key that repeats by position: index 3 gives 3 % 5
		// = 3 and key 91.
		String tmpStrings[] = new String[2];
		for(int ctr=0;ctr<tmpStrings.length;ctr++){
			char ch[] = "".toCharArray();
			int len = ch.length;

			for(int i=0;i<len;i++){
				int charIndex;
				switch(i%5){
				case 0: charIndex = 87;break;
				case 1: charIndex = 92;break;
				case 2: charIndex = 91;break;
				case 3: charIndex = 91;break;
				default: charIndex = 98;break;
				}

				ch[i] = (char) (ch[i] ^ charIndex);
			}
			String tmpValue = new String(ch);
			tmpStrings[ctr] = tmpValue.intern();
		}
		str = tmpStrings;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getChangeFreq() {
		return changeFreq;
	}

	public void setChangeFreq(String changeFreq) {
		this.changeFreq = changeFreq;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public SitemapUrl(String location,String changeFreq,String priority,String lastModified) {

		this.location  = location;
		this.changeFreq = changeFreq;
		this.priority = priority;
		this.lastModified = lastModified;
	}

	@Override
	public String toString(){

		// The second table entry and the location are added only when location is non-null, so a
		// null location leaves just the first entry.
		return str[1]+(this.location!=null?str[0]+this.location:"")+"";

	}


}
