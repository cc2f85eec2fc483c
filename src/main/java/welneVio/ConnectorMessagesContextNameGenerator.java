/*
 * Runs an XSL stylesheet over a JDOM document and returns the document the stylesheet builds.
 * Before each transform, generateNamesFromContext removes the TransformerFactory system property
 * so that TransformerFactory.newInstance falls back to its default lookup. Progress messages go
 * through the log writer, but the pretty-printed result always goes to System.out. Configuration,
 * transformation and output I/O failures are rethrown as a plain Exception with a fixed message
 * and no cause attached.
 */
package welneVio;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

public class ConnectorMessagesContextNameGenerator {

	/**
	 * Every log() call writes and flushes this writer, so a writer passed to setLog receives every
	 * later message.
	 */
	private OutputStreamWriter log;

	public static String DEFAULT_XSL_FILE =
		 "bin/welneVio/ConnectorMessageContextNameGenerator.xsl";

	public ConnectorMessagesContextNameGenerator() {
		super();
		log = new OutputStreamWriter(System.out);
		log("constucted");
	}
	private void log(String event)
	{
		try {
			log.write(new StringBuffer("-> ConnectorMessagesContextNameGenerator: ").append(event).toString());
			log.write("\n");
			log.flush();
		} catch (IOException e) {
			System.err.println("ConnectorMessagesContextNameGenerator: Error while writing to the log");
			e.printStackTrace();
		}
	}

	public void setLog(OutputStreamWriter log) {
		this.log = log;
	}
	
	public Document generateNamesFromContext(Document intermediateXmlDoc, String xslFile) throws Exception
	{
		log(new StringBuffer("stating connectors name generation fromm context with xslFile = ").append(xslFile).toString());
		Document result = null;
		String key = "javax.xml.transform.TransformerFactory";
		
		// drop any configured TransformerFactory implementation so the default one is used
		Properties props = System.getProperties();
		// System.getProperties returns the live property set, so the removal applies process-wide
		// and affects any factory created afterwards.
		props.remove(key);
		System.setProperties(props);
		TransformerFactory tFactory = TransformerFactory.newInstance();
	
		
		// Indents with three spaces and puts each element on its own line.
		XMLOutputter outputter = new XMLOutputter("   ", true);
		try
		{
			// The string is taken as a system ID, so a relative path resolves against the working
			// directory.
			StreamSource strmSrc = new StreamSource(xslFile);
			JDOMResult jdRes = new JDOMResult();
			JDOMSource jdSrc = new JDOMSource(intermediateXmlDoc);
			Transformer transformer = tFactory.newTransformer(strmSrc);
			transformer.transform(jdSrc,jdRes);
			result = jdRes.getDocument();
			log("result:");
			// Goes to standard output regardless of setLog.
			outputter.output(result, System.out);
			
		}catch(IOException e1)
		{
			// Only outputter.output can throw this, so the transform itself has already succeeded
			// here.
			throw new Exception("ConnectorMessagesContextNameGenerator: An error occured while writing the desccription file");
		}catch(TransformerConfigurationException e)
		{
			throw new Exception("ConnectorMessagesContextNameGenerator: An error occured with the configuration of the XSL transformer");
		}
		catch(TransformerException e)
		{
			throw new Exception("ConnectorMessagesContextNameGenerator: An error occured while doing the XSL transformation");
		}
		log("transformation complete");
		return result;
	}

}
