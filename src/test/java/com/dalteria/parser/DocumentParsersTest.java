package com.dalteria.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalteria.index.CollectionManager;
import com.dalteria.parser.excel.ExcelDocumentParser;
import com.dalteria.parser.pdf.PDFDocumentParser;
import com.dalteria.parser.rtf.RTFDocumentParser;
import com.dalteria.parser.text.TextDocumentProcessor;
import com.dalteria.parser.tika.AutoParser;
import com.dalteria.parser.word.WordDocumentParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocumentParsersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, byte[] bytes) throws IOException {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	private static URL url(File file) throws IOException {
		return file.toURI().toURL();
	}

	private static String printedBy(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	public void textReadsTheFileAndTakesItsNameAsTitle() throws Exception {
		TextDocumentProcessor parser = new TextDocumentProcessor(url(write("notes.txt", "plain words\nline two".getBytes("UTF-8"))));
		assertEquals("plain words\nline two", parser.parseContent());
		assertEquals("notes.txt", parser.parseTitle());
	}

	@Test
	public void textReadsWithTheGivenEncodingAndReadsAnEmptyFileAsEmpty() throws Exception {
		URL wide = url(write("wide.txt", "caf\u00e9".getBytes("UTF-16")));
		assertEquals("caf\u00e9", new TextDocumentProcessor(wide, "UTF-16").parseContent());
		assertEquals("", new TextDocumentProcessor(url(write("empty.txt", new byte[0]))).parseContent());
	}

	@Test
	public void textMainPrintsTheWorkingFolderListingSinceItsSamplePathIsBlank() {
		String printed = printedBy(() -> TextDocumentProcessor.main(new String[0]));
		String[] names = new File("").getAbsoluteFile().list();
		assertTrue(names.length > 0);
		for (String name : names) {
			assertTrue(name, printed.contains(name + "\n"));
		}
	}

	@Test
	public void rtfReadsTheTextWithTheGivenEncodingAndHasNoTitle() throws Exception {
		byte[] rtf = "{\\rtf1\\ansi Hello {\\b bold} caf\u00e9\\par}".getBytes("UTF-8");
		RTFDocumentParser parser = new RTFDocumentParser(url(write("letter.rtf", rtf)), "UTF-8");
		assertEquals("Hello bold caf\u00e9", parser.parseContent().trim());
		assertEquals("", parser.parseTitle());
		assertEquals("Hello bold caf\u00c3\u00a9", new RTFDocumentParser(url(write("latin.rtf", rtf)), "ISO-8859-1").parseContent().trim());
	}

	@Test
	public void pdfTakesTheInformationFieldsButNoTextSinceItsCharsetNameIsBlank() throws Exception {
		File base = folder.newFolder("base");
		CollectionManager.setRealBasePath(base.getPath());
		PDDocument document = new PDDocument();
		PDPage page = new PDPage();
		document.addPage(page);
		PDPageContentStream stream = new PDPageContentStream(document, page);
		stream.beginText();
		stream.setFont(PDType1Font.HELVETICA, 12);
		stream.moveTextPositionByAmount(100, 700);
		stream.drawString("Hello PDF");
		stream.endText();
		stream.close();
		document.getDocumentInformation().setTitle("Report");
		document.getDocumentInformation().setAuthor("Ann");
		document.getDocumentInformation().setSubject("Sales");
		document.getDocumentInformation().setKeywords("q3, north");
		File file = new File(folder.getRoot(), "report.pdf");
		document.save(file.getPath());
		document.close();

		PDFDocumentParser parser = new PDFDocumentParser(url(file), "UTF-8");
		assertEquals("Report", parser.parseTitle());
		assertEquals("Ann", parser.parseAuthor());
		assertEquals("Sales", parser.parseSubject());
		assertEquals("Sales", parser.parseDescription());
		assertEquals("q3, north", parser.parseKeywords());
		assertEquals("", parser.parseContent());
		// the scratch file lies in the base folder itself, the temp folder's name being blank
		assertEquals(1, base.list().length);
		parser.close();
		assertEquals(0, base.list().length);
	}

	@Test
	public void pdfRefusesANonPdfAndAMissingBaseFolder() throws Exception {
		CollectionManager.setRealBasePath(folder.newFolder("base").getPath());
		try {
			new PDFDocumentParser(url(write("fake.pdf", "not a pdf".getBytes("UTF-8"))));
			fail();
		} catch (Exception e) {
			assertTrue(e.getCause() instanceof IOException);
		}
		CollectionManager.setRealBasePath(new File(folder.getRoot(), "absent").getPath());
		File empty = new File(folder.getRoot(), "empty.pdf");
		PDDocument document = new PDDocument();
		document.addPage(new PDPage());
		document.save(empty.getPath());
		document.close();
		try {
			new PDFDocumentParser(url(empty));
			fail();
		} catch (Exception e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	@Test
	public void wordReadsNeitherTextNorTitleSinceItsStreamNamesAreBlank() throws Exception {
		SummaryInformation info = PropertySetFactory.newSummaryInformation();
		info.setTitle("Minutes");
		info.setKeywords("board");
		POIFSFileSystem fs = new POIFSFileSystem();
		fs.createDocument(info.toInputStream(), SummaryInformation.DEFAULT_STREAM_NAME);
		fs.createDocument(new ByteArrayInputStream(new byte[1024]), "WordDocument");
		File file = new File(folder.getRoot(), "minutes.doc");
		OutputStream out = new FileOutputStream(file);
		fs.writeFilesystem(out);
		out.close();

		WordDocumentParser parser = new WordDocumentParser(url(file), "UTF-8");
		assertEquals("", parser.parseTitle());
		assertEquals("", parser.parseKeywords());
		assertEquals("", parser.parseContent());
	}

	@Test
	public void wordMainPrintsNothingSinceItsSampleUrlIsBlank() {
		assertEquals("", printedBy(() -> WordDocumentParser.main(new String[0])));
	}

	@Test
	public void excelCannotBeMadeSinceItsSummaryStreamNameIsBlank() throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		workbook.createSheet("s").createRow(0).createCell(0).setCellValue("Revenue");
		File file = new File(folder.getRoot(), "budget.xls");
		OutputStream out = new FileOutputStream(file);
		workbook.write(out);
		out.close();
		try {
			new ExcelDocumentParser(url(file), "UTF-8");
			fail();
		} catch (NullPointerException e) {
			// POIFSReader refuses a listener for the name ""
		}
	}

	@Test
	public void autoParserReadsTheBodyTextWithTika() throws Exception {
		String html = "<html><head><title>Welcome</title></head><body><p>Hello Tika</p></body></html>";
		AutoParser parser = new AutoParser(url(write("page.html", html.getBytes("UTF-8"))));
		assertEquals("Hello Tika", parser.parseContent().trim());
	}

	@Test
	public void autoParserMainPrintsNothingSinceItsSampleUrlIsBlank() {
		assertEquals("", printedBy(() -> AutoParser.main(new String[0])));
	}

	@Test
	public void aMissingFileFailsTextRtfAndPdfButGivesEmptyWordAnswers() throws Exception {
		URL missing = url(new File(folder.getRoot(), "missing"));
		CollectionManager.setRealBasePath(folder.newFolder("base").getPath());
		try {
			new TextDocumentProcessor(missing).parseContent();
			fail();
		} catch (FileNotFoundException e) {
		}
		try {
			new RTFDocumentParser(missing, "UTF-8").parseContent();
			fail();
		} catch (FileNotFoundException e) {
		}
		try {
			new PDFDocumentParser(missing);
			fail();
		} catch (Exception e) {
			assertTrue(e.getCause() instanceof FileNotFoundException);
		}
		WordDocumentParser word = new WordDocumentParser(missing, "UTF-8");
		assertArrayEquals(new String[] { "", "" }, new String[] { word.parseContent(), word.parseTitle() });
	}

	// a document whose stream reports no bytes available, as network streams often do, and notes its closing
	private static URL streamed(final byte[] bytes, final boolean[] closed) throws IOException {
		return new URL(null, "test:document", new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) {
				return new URLConnection(u) {
					@Override
					public void connect() {
					}

					@Override
					public InputStream getInputStream() {
						return new ByteArrayInputStream(bytes) {
							@Override
							public int available() {
								return 0;
							}

							@Override
							public void close() {
								closed[0] = true;
							}
						};
					}
				};
			}
		});
	}

	@Test
	public void textReadsAStreamThatReportsNoBytesAvailable() throws Exception {
		URL url = streamed("streamed words".getBytes("UTF-8"), new boolean[1]);
		assertEquals("streamed words", new TextDocumentProcessor(url, "UTF-8").parseContent());
	}

	@Test
	public void rtfWithoutAnEncodingReadsItsText() throws Exception {
		URL url = url(write("plain.rtf", "{\\rtf1\\ansi Hello\\par}".getBytes("US-ASCII")));
		assertEquals("Hello", new RTFDocumentParser(url).parseContent().trim());
	}

	@Test
	public void rtfClosesItsStream() throws Exception {
		boolean[] closed = new boolean[1];
		new RTFDocumentParser(streamed("{\\rtf1\\ansi Hello\\par}".getBytes("US-ASCII"), closed), "UTF-8").parseContent();
		assertTrue(closed[0]);
	}

	@Test
	public void wordWithoutAnEncodingAnswersItsMetadata() throws Exception {
		WordDocumentParser parser = new WordDocumentParser(url(write("memo.doc", "not ole".getBytes("UTF-8"))));
		assertEquals("", parser.parseTitle());
		assertEquals("", parser.parseKeywords());
		assertEquals("", parser.parseDescription());
	}
}
