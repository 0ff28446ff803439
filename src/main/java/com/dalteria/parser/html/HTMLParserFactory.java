/*
 * Widens HTMLEditorKit's protected getParser to public, returning the inherited parser.
 */
package com.dalteria.parser.html;

import javax.swing.text.html.HTMLEditorKit;

public class HTMLParserFactory extends HTMLEditorKit
{
	@Override
	public Parser getParser()
	{
		return super.getParser();
	}
}
