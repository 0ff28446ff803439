/*
 * Clusters search hits with the Carrot2 Lingo algorithm. It selects hit elements from a dom4j
 * document with an XPath expression and turns each hit's title, summary and URL into a Carrot2
 * document. It then runs the documents through one shared caching and pooling controller and
 * serializes the result to the caller's stream. After a successful serialization it flips
 * SearchServlet.stateFlag, unless CollectionView.reportFlag is 0.
 */
package com.dalteria.search;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dalteria.admin.view.CollectionView;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.carrot2.clustering.lingo.LingoClusteringAlgorithm;
import org.carrot2.core.Controller;
import org.carrot2.core.ControllerFactory;
import org.carrot2.core.IDocumentSource;
import org.carrot2.core.ProcessingResult;
import org.carrot2.core.attribute.CommonAttributesDescriptor;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class ClusterController {

	/**
	 * Shared by every call to cluster; it is created once with caching and pooling for
	 * IDocumentSource components.
	 */
	static final Controller controller = ControllerFactory
			.createCachingPooling(IDocumentSource.class);
	private final static String[] strings;
	static {
		// the string table is stored XOR-encoded and decoded once at class load
		String[] encoded = { "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] achar = encoded[i].toCharArray();
			for (int k = 0; k < achar.length; k++) {
				int key;
				switch (k % 5) {
				case 0:
					key = 4;
					break;
				case 1:
					key = 56;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 104;
					break;
				default:
					key = 97;
					break;
				}
				achar[k] = (char) (achar[k] ^ key);
			}
			strings[i] = new String(achar).intern();
		}
	}

	/**
	 * Clusters the hits selected from the given document and serializes the
	 * result to the given output stream.
	 * 
	 * @param esClusterDocument the document whose hits are clustered
	 */
	@SuppressWarnings("unchecked")
	public static void cluster(Document esClusterDocument, OutputStream output)
			throws Exception {

		// Each selected node is cast to Element, so the expression must select only elements.
		List nodes = DocumentHelper.createXPath(strings[6]).selectNodes(
				esClusterDocument);
		List documents = Lists.newArrayList();
		for (Element hit : (List<Element>) nodes) {
			{
				@SuppressWarnings("unused")
				String id = hit.attributeValue(strings[2]);
				// The url and title children must be present; a missing one makes element return
				// null and getTextTrim throw NullPointerException.
				String url = hit.element(strings[3]).getTextTrim();			
				String title = hit.element(strings[0]).getTextTrim();				
				String summary = "";	
				// The summary is optional and defaults to an empty string.
				if (hit.element(strings[5]) != null) {
					summary = hit.element(strings[5]).getTextTrim();
				}
				// The value is discarded, but the call still throws if the strings[4] child is
				// absent.
				hit.element(strings[4]).getTextTrim();
				documents.add(new org.carrot2.core.Document(title, summary, url));		
			}
		}

		Map attributes = Maps.newHashMap();
		CommonAttributesDescriptor.attributeBuilder(attributes).documents(
				documents);
		// Sets the strings[1] attribute to the number of documents collected.
		attributes.put(strings[1], documents.size());
		ProcessingResult pResult = controller
				.process(attributes, LingoClusteringAlgorithm.class);
		try {
			pResult.serialize(output);
			// When reportFlag is 0 the method returns here. Otherwise control falls through and
			// stateFlag flips once per call. An exception from serialize is rethrown, so the flag
			// stays as it was.
			if (CollectionView.reportFlag == 0) {
				return;
			}
		} catch (Exception e) {
			throw e;
		}
		SearchServlet.stateFlag = !SearchServlet.stateFlag;
	}
}
