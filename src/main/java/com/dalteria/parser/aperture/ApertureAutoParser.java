/*
 * Extracts the text of a document at a URL with the Aperture library: the text is worked out once
 * in the constructor and kept, and the DocumentParser getters only return that text or fixed
 * values. buildRdfDescription sniffs the MIME type from the first bytes, runs the first matching
 * extractor into an RDF model and writes it as RDF/XML. The constructor then cuts the text out of
 * that output with a regular expression and two splits. The static strict flag, shared by all
 * instances, changes which branches run.
 */
package com.dalteria.parser.aperture;

import com.dalteria.parser.DocumentParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.apache.regexp.RE;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Syntax;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.extractor.Extractor;
import org.semanticdesktop.aperture.extractor.ExtractorFactory;
import org.semanticdesktop.aperture.extractor.ExtractorRegistry;
import org.semanticdesktop.aperture.extractor.impl.DefaultExtractorRegistry;
import org.semanticdesktop.aperture.mime.identifier.MimeTypeIdentifier;
import org.semanticdesktop.aperture.mime.identifier.magic.MagicMimeTypeIdentifier;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.rdf.impl.RDFContainerImpl;
import org.semanticdesktop.aperture.util.IOUtil;
import org.semanticdesktop.aperture.vocabulary.NIE;

public class ApertureAutoParser implements DocumentParser {

	private ExtractorRegistry registry = null;
	private URL url = null;
	/**
	 * Stays empty when building or cutting the RDF text throws, because the constructor catches
	 * every exception.
	 */
	private String content = "";
	/**
	 * When true, buildRdfDescription returns its writer before any extractor runs.
	 */
	public static boolean strict = false;

	public ApertureAutoParser(URL url) {
		this.registry = new DefaultExtractorRegistry();
		InputStream is = null;
		try {
			this.url = url;
			StringWriter sw = buildRdfDescription();
			RE re = new RE(strings[0]);
			// Removes each match of the strings[0] pattern, keeps the second piece of a split on
			// strings[1], then the first piece of a split on strings[2]; a null writer or too few
			// pieces throws, leaving content empty.
			content = re.subst(sw.toString(), "", 0).split(strings[1])[1].split(strings[2])[0];
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (strict == true && is != null) {
					is.close();
				} else {
					if (is != null) {
						is.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String parseContent() throws IOException {
		return content;
	}

	@Override
	public String parseTitle() throws IOException {
		return "";
	}

	@Override
	public String parseKeywords() throws IOException {
		return "";
	}

	@Override
	public String parseDescription() throws IOException {
		return "";
	}

	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList parseCategory() throws IOException {
		return new ArrayList();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public HashMap parseMetaData() throws IOException {
		// Null here, while parseCategory returns an empty list.
		return null;
	}

	@Override
	public void setProperty(Properties prop) {
	}

	@Override
	public void close() {
	}

	@SuppressWarnings("deprecation")
	private StringWriter buildRdfDescription() throws Exception {
		StringWriter sw = new StringWriter();
		MimeTypeIdentifier magic = new MagicMimeTypeIdentifier();
		ExtractorRegistry registry = new DefaultExtractorRegistry();
		// read the input stream and determine the mime type
		InputStream is = url.openStream();
		// Only magic.getMinArrayLength() bytes are read for sniffing; this stream is partly
		// consumed, so extraction later opens the URL again.
		byte[] buffer = IOUtil.readBytes(new BufferedInputStream(is), magic.getMinArrayLength());
		is.close();
		// The type comes from the byte prefix, with the URL path as a file name hint.
		String mimeType = magic.identify(buffer, url.getPath(), null);
		if (mimeType == null) {
			if (strict == true) {
			} else {
				// Returning null makes the constructor's toString call throw, so content stays
				// empty.
				System.err.println(strings[3]);
				return null;
			}
		}
		String uriString = mimeType;
		if (strict == true) {
		} else {
			// The model's subject URI is the file URI built from the whole URL text; in strict
			// mode the MIME type string is used instead.
			uriString = new File(url.toString()).toURI().toString();
		}
		// wrap a URI around it so that we can use it in an RDF model
		URIImpl uri = new URIImpl(uriString);
		// initialize an RDF model + RDF container to collect the metadata
		Model model = RDF2Go.getModelFactory().createModel();
		model.open();
		RDFContainer metadata = new RDFContainerImpl(model, uri);
		// get the right extractor from the registry
		Set extractorFactories = registry.get(mimeType);
		Extractor extractor = null;
		if (strict == true) {
			// The writer is still empty here, since nothing has been written to it.
			return sw;
		} else {
			if (extractorFactories != null) {
				if (strict == true) {
				} else {
					if (!extractorFactories.isEmpty()) {
						// Only the first factory is used, so with several candidates the choice
						// follows the set's iteration order.
						ExtractorFactory factory = (ExtractorFactory) extractorFactories.iterator().next();
						// get a fresh Extractor instance
						extractor = factory.get();
						try (InputStream closeIS = url.openStream()) {
							// try-with-resources closes the second stream; a failed extraction is
							// printed and the model is still written out with whatever was
							// collected.
							extractor.extract(uri, new BufferedInputStream(closeIS, 8192), null, mimeType, metadata);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Each description that gets this far carries the MIME type, even when no extractor
		// matched or extraction failed.
		metadata.add(NIE.mimeType, mimeType);
		metadata.getModel().writeTo(sw, Syntax.RdfXml);
		// Disposed only after writing, as the writer already holds the serialized text.
		metadata.dispose();
		return sw;
	}

	/**
	 * Filled once by the static block below; index 0 is the pattern, 1 and 2 the split separators,
	 * 3 the unknown-type message and 4 the URL used by main.
	 */
	private static final String[] strings;

	// decodes the XOR-encoded string table
	static {
		String[] encoded = { "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int key;
				// The key repeats every five characters: characters 0 and 5 use the same key, and
				// character 6 uses the same key as character 1.
				switch (j % 5) {
				case 0:
					key = 83;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 6;
					break;
				case 3:
					key = 101;
					break;
				default:
					key = 111;
					break;
				}
				chars[j] = (char) (chars[j] ^ key);
			}
			// Interned, so equal decoded strings share one instance.
			strings[i] = new String(chars).intern();
		}
	}

	@SuppressWarnings("null")
	public static void main(String[] args) throws Exception {
		try {
			// Parses the document at strings[4] and prints its text; a malformed URL is caught and
			// printed.
			URL url = new URL(strings[4]);
			ApertureAutoParser parser = new ApertureAutoParser(url);
			System.out.println(parser.parseContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String parseAuthor() throws IOException {
		// Null, not the empty string that the title, keyword and description getters return.
		return null;
	}

	@Override
	public String parseSubject() throws IOException {
		return null;
	}

}
