/*
 * Holds one text run from the piece table: its start offset in the document bytes, its character
 * count, and whether it is two-byte text.
 */
package com.dalteria.parser.word;

public class WordTextPiece {
	  private boolean unicode;
	  private int start;
	  private int length;

	  public WordTextPiece(int start, int length, boolean unicode) {
	    this.unicode = unicode;
	    this.length = length;
	    this.start = start;
	  }

	  public boolean usesUnicode() {
	    return this.unicode;
	  }

	  public int getStart() {
	    return this.start;
	  }

	  /**
	   * The length counts characters, not bytes, so callers scale it for two-byte pieces.
	   */
	  public int getLength() {
	    return this.length;
	  }
}
