/*
 * Applies an XSL stylesheet to a JDOM document and returns the transformed document. Through its
 * single log writer it logs the start, a pretty-printed dump of the result and a completion line.
 * The constructor already logs, so the writer is set at declaration.
 * TransformerFactory.newInstance is called without touching system properties, so whichever
 * implementation the JVM is configured with is used. Failures are rethrown as a plain Exception
 * with a fixed message.
 */
package welneVio;

import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

public class ConnectorMessagesCustomizer {

	/**
	 * Initialised here rather than in the constructor because the constructor logs.
	 */
	private OutputStreamWriter log = new OutputStreamWriter(System.out);

	public ConnectorMessagesCustomizer() {
		super();
		log("ConnectorMessagesCustomizer created");
	}
	
	private void log(String event)
	{
		try {
			log.write(new StringBuffer("-> ConnectorMessagesCustomizer: ").append(event).toString());
			log.write("\n");
			log.flush();
		} catch (IOException e) {
			System.err.println("ConnectorMessagesCustomizer: Error while writing to the log");
			e.printStackTrace();
		}
	}

	/**
	 * Also redirects the result dump written by customize.
	 */
	public void setLog(OutputStreamWriter log) {
		this.log = log;
	}
	

	/**
	 * Applies the given XSL file to the intermediate document and returns the transformed document.
	 */
	public Document customize(Document intermediateXmlDoc, String xslFile) throws Exception
	{
		log(new StringBuffer("Starting customization using xslFile: ").append(xslFile).toString());
		Document result = null;
		TransformerFactory tFactory = TransformerFactory.newInstance();

		XMLOutputter outputter = new XMLOutputter("   ", true);
		try
		{
			// A relative xslFile resolves against the working directory.
			StreamSource strmSrc = new StreamSource(xslFile);
			JDOMResult jdRes = new JDOMResult();
			JDOMSource jdSrc = new JDOMSource(intermediateXmlDoc);
			Transformer transformer = tFactory.newTransformer(strmSrc);
			transformer.transform(jdSrc,jdRes);
			result = jdRes.getDocument();
			
			log("customization results: ");
			// The dump shares the log writer, so it appears between the two log lines. The
			// following log call flushes it.
			outputter.output(result, log);
			log("Customization completed.");
			
			// If the dump fails, the IOException handler throws instead, even though the transform
			// succeeded.
			return result;
		}catch(IOException e1)
		{
			throw new Exception("ConnectorMessagesCustomizer: An error occured while writing the desccription file");
		}catch(TransformerConfigurationException e)
		{
			throw new Exception("ConnectorMessagesCustomizer: An error occured with the configuration of the XSL transformer");
		}
		catch(TransformerException e)
		{
			throw new Exception("ConnectorMessagesCustomizer: An error occured while doing the XSL transformation");
		}
	}

	public static void main(String[] args) {
	
	}

}
