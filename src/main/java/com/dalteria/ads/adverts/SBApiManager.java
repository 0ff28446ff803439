/*
 * Builds dom4j XML requests that describe advertisements and posts them with DalteriaRestRequest
 * to an index endpoint or a remove endpoint. indexAdvertisement and removeAdvertisement each start
 * from newDocument, whose root carries the configured API key, add one entry element and hand the
 * document to send. send serialises the XML, posts it, parses the reply with external entities and
 * DTD loading turned off, and returns normally only for status 100, 200 or 201, throwing
 * ApplicationException otherwise. Element names, attribute names, URLs and log texts are decoded
 * once at class load into static fields.
 */
package com.dalteria.ads.adverts;

import com.dalteria.ApplicationException;
import com.dalteria.ads.adapter.DalteriaRestRequest;
import com.dalteria.index.ConfigFile;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class SBApiManager
{
  private static final Logger log = Logger.getLogger( SBApiManager.class );
  /**
   * Static fields initialise in textual order, so this instance is built before indexUrl,
   * removeUrl and strings are set, and the constructor must not read them.
   */
  private static final SBApiManager instance = new SBApiManager();
  
  /**
   * Endpoint for index requests; removeUrl below is the endpoint that removeAdvertisement posts
   * to.
   */
  private static final String indexUrl  = decode( "" );
  
  private static final String removeUrl = decode( "" );

  //encoded message texts, element and attribute names, decoded once at class load
  private static final String[] strings = {
    decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ),
    decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ),
    decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ),
    decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ),
    decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ),
    decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ),
    decode( "" ), decode( "" ), decode( "" ), decode( "" )
  };
  
  public static SBApiManager getInstance()
  {
    return instance;
  }
  
  private SBApiManager()
  {
  }

  //reverses the xor encoding of the texts above
  private static String decode( String encoded )
  {
    char[] chars = encoded.toCharArray();
    for( int i = 0; i < chars.length; i++ )
    {
      int mask;
      // Same cycling xor scheme as in AdvertisementManager but with its own five masks, so a text
      // encoded for one class does not decode in the other.
      switch( i % 5 )
      {
        case 0:
          mask = 85;
          break;
        case 1:
          mask = 105;
          break;
        case 2:
          mask = 27;
          break;
        case 3:
          mask = 40;
          break;
        default:
          mask = 25;
          break;
      }
      chars[i] = (char)( chars[i] ^ mask );
    }
    return new String( chars ).intern();
  }
  
  /**
   * Every getter used here is read without a null check except description, so a null
   * keywordsFieldType or type throws NullPointerException before anything is sent.
   */
  public void indexAdvertisement( Advertisement ad ) throws ApplicationException
  {
    log.debug( strings[25] + ad.getTitle() + strings[19] + ad.getUid() + "" );
    
    //dom4j document
    Document document = newDocument();
    
    //add the entry element with its action attribute
    Element element = document.getRootElement().addElement( strings[14] ).addAttribute( strings[21], strings[18] );
    
    // In this branch the url goes into the strings[24] attribute and the keywords become a child
    // element; otherwise the same attribute holds keywordsUrl, the url moves to strings[26], and a
    // fixed strings[15] attribute value replaces the keywords element.
    if( ad.getKeywordsFieldType().equals( strings[29] ) )
    {
      //add the url
      element.addAttribute( strings[24], ad.getUrl() );
      
      //add the keywords
      element.addElement( strings[28] ).setText( ad.getKeywords() );
    }
    else
    {
      //add the keywordsurl
      element.addAttribute( strings[24], ad.getKeywordsUrl() );
      
      //add the url
      element.addAttribute( strings[26], ad.getUrl() );
      
      element.addAttribute( strings[28], strings[15] );
    }
    
    //expiry date, formatted in the configured time zone
    SimpleDateFormat formatter = new SimpleDateFormat( strings[22] );
    // A new formatter is made on each call because SimpleDateFormat keeps mutable state and is not
    // thread-safe; the fixed zone keeps the output independent of the server's default zone.
    formatter.setTimeZone( TimeZone.getTimeZone( strings[20] ) );
    // expiryDate is epoch milliseconds, so a value of 0, for example, formats as the epoch instant
    // shown in the configured zone.
    element.addElement( strings[23] ).setText( formatter.format( new Date( ad.getExpiryDate() ) ));
    
    //priority
    element.addElement( strings[31] ).setText( String.valueOf( ad.getPriority() ) );
    
    //uid
    element.addElement( strings[17] ).setText( Long.toString( ad.getUid() ) );
      
    //description, only when not blank
    if( ad.getDescription() != null && !ad.getDescription().trim().equals( "" ) )
      element.addElement( strings[27] ).setText( String.valueOf( ad.getDescription() ) );
    
    //title
    element.addElement( strings[30] ).addAttribute( strings[16], "" ).setText( String.valueOf( ad.getTitle() ) );
    
    //image url, for the matching ad type only
    if( ad.getType().equals( strings[32] ) )
      element.addElement( strings[13] ).setText( String.valueOf( ad.getImageUrl() ) );
    
    //do it!
    send( document, indexUrl );
  }
  
  /**
   * Sends only the uid, as an attribute of the entry element rather than as a child element as in
   * indexing, and the endpoint is what separates removal from indexing.
   */
  public void removeAdvertisement( String uid ) throws ApplicationException
  {
    log.debug( strings[33] + uid );

    //dom4j document
    Document document = newDocument();
    
    //add the entry element with its action attribute
    Element element = document.getRootElement().addElement( strings[14] ).addAttribute( strings[21], strings[18] );
    
    //uid
    element.addAttribute( strings[17], uid );
    
    //do it!
    send( document, removeUrl );
    
  }
  
  //utility methods
  private Document newDocument() throws ApplicationException
  {
    // Any failure, including one from ConfigFile.getApiKey, is printed and rethrown as
    // ApplicationException with only the detail message set.
    Document document = null;
    try
    {
      document = DocumentFactory.getInstance().createDocument();
      document.addElement( strings[0] ).addAttribute( strings[1], ConfigFile.getApiKey() );
    }
    catch( Exception e )
    {
      e.printStackTrace();
      throw new ApplicationException( null, e.getMessage() );
    }
    return document;
  }
  
  /**
   * A parser that does not support one of these features makes setFeature throw SAXException,
   * which is rethrown as DocumentException and reaches the outer catch in send.
   */
  private SAXReader newReader() throws DocumentException
  {
    SAXReader reader = new SAXReader();
    try
    {
      reader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
      reader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
      reader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
    }
    catch( SAXException se )
    {
      throw new DocumentException( se.getMessage(), se );
    }
    return reader;
  }
  
  private void send( Document document, String url ) throws ApplicationException
  {
    // before we try to send, turn the document into a string
    String xml = null;
    try
    {
      // XMLWriter writes into an in-memory StringWriter, and flush pushes any buffered output
      // through before toString reads it.
      StringWriter out = new StringWriter();
      XMLWriter writer = new XMLWriter( out );
      writer.write( document );
      writer.flush();
      xml = out.toString();
    }
    catch( IOException ioe )
    {
      String errorMessage = strings[6];
      log.error( errorMessage, ioe );
      throw new ApplicationException( null, errorMessage );
    }
    
    String friendlyFailureMessage = strings[5];
    
    try
    {
      DalteriaRestRequest request = new DalteriaRestRequest( url, xml );
      
      log.debug( strings[11] + url + strings[12] + xml );
      
      // Only failures inside this inner try reach the IOException handler below.
      try
      {
        String response = request.send();
        log.debug( strings[7] );
        
        SAXReader reader = newReader();
        Document responseDoc = reader.read( new StringReader( response ) );
        
        // The reply root must hold a strings[8] element with an integer and a strings[2] element;
        // a missing element or a non-numeric status throws an unchecked exception that no catch
        // here handles.
        int status = Integer.parseInt( ( ( Element )responseDoc.getRootElement().elementIterator( strings[8] ).next() ).getText() );
        String message = ( ( Element )responseDoc.getRootElement().elementIterator( strings[2] ).next() ).getText();
        
        // For example status 201 returns after a debug log, while 404 falls through and the reply
        // message is appended to the friendly text.
        if( ( status == 100 ) || ( status == 200 ) || ( status == 201 ) )
        {
          log.debug( strings[9] + message );

          return;
        }

        friendlyFailureMessage += strings[10] + message;
        log.error( friendlyFailureMessage );
        // Neither handler below catches this ApplicationException, so it reaches the caller
        // unchanged.
        throw new ApplicationException( friendlyFailureMessage, message );
      }
      catch( IOException ioe )
      {
        String exceptionMessage = strings[4] + ioe.getMessage();
        
        log.error( friendlyFailureMessage + strings[10] + exceptionMessage );
        throw new ApplicationException( friendlyFailureMessage, exceptionMessage );
      }
    }
    catch( DocumentException de )
    {
      // Covers a reader that cannot be configured and a reply that is not well-formed XML, with
      // the parser's message passed on as the detail.
      friendlyFailureMessage += strings[3];
      log.error( friendlyFailureMessage, de );
      throw new ApplicationException( friendlyFailureMessage, de.getMessage() );
    }
  }
}
