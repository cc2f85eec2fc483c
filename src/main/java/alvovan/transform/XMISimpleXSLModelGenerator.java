/*
 * Runs an XSL stylesheet over an XML file and writes the result to an XMI file. The input is
 * parsed with JDOM, wrapped as a JDOMSource and transformed into a JDOMResult, and the resulting
 * document is serialized to the output path. Each checked failure is rethrown as a plain Exception
 * whose message names the stage that failed.
 */
package alvovan.transform;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

public class XMISimpleXSLModelGenerator
{
    private OutputStreamWriter log = new OutputStreamWriter(System.out);

    private void log(String s) 
    {
	try 
	    {
		log.write("-> " + s);
		log.write("\n");
		log.flush();
	    }
	catch(IOException e) 
	    {
		System.err.println("Error while writing to the log");
		e.printStackTrace();
	    }
	
    }

    public void setLog(OutputStreamWriter stream) 
    {
	log = stream;
    }

    public void transform(String xmlFile, String xslFile,
			  String xmiFile)
	throws Exception
    {
	String key = "javax.xml.transform.TransformerFactory";
	// The property is removed from the JVM-wide system properties, so the change remains for every
	// later factory lookup in the process.
	Properties props = System.getProperties();
	// Drop any configured provider so the default transformer factory is used
	props.remove(key);
	System.setProperties(props);

	Document xmlDoc = new Document();
	SAXBuilder builder = new SAXBuilder();
	Document xmiDoc = new Document();
	TransformerFactory tFactory = TransformerFactory.newInstance();

	XMLOutputter outputter = new XMLOutputter();
	JDOMResult jdRes = new JDOMResult();
	
	StreamSource strmSrc = new StreamSource(xslFile);


	    
	try
	{
	    xmlDoc = builder.build(xmlFile);
	    JDOMSource jdSrc = new JDOMSource(xmlDoc);

	    log("Starting transformation");

	    // The stylesheet is compiled on each call from the file path given to the StreamSource.
	    Transformer transformer = tFactory.newTransformer(strmSrc);
	    transformer.transform(jdSrc, jdRes);
	    log("Transformation completed");
	    xmiDoc = jdRes.getDocument();
	
	    FileOutputStream xmiFileOutStrm = 
		new FileOutputStream(xmiFile);

	    try {
		outputter.output(xmiDoc, xmiFileOutStrm);

		xmiFileOutStrm.flush();
	    } finally {
		// Closing in finally releases the file even when serialization throws.
		xmiFileOutStrm.close();
	    }
		    
	    
	}

	catch(JDOMException e) {
	    throw new Exception("XMISimpleXSLModelGenerator: An error occcured while parsing: " + xmlFile); 
		}
	catch(IOException e) {
	    throw new Exception("XMISimpleXSLModelGenerator: An error occured while writing the XMI with no diagram information");
	}
	catch(TransformerConfigurationException e) {
	    throw new Exception("XMISimpleXSLModelGenerator: An error occured with the configuration of the XSL transformer");
	}
	catch(TransformerException e) {
	    throw new Exception("XMISimpleXSLModelGenerator: An error occured while doing the XSL transformation");
	}	
    }

}
