/*
 * Applies one XSL stylesheet to an intermediate JDOM document and returns the transformed
 * document, logging progress and the whole result to a writer. The stylesheet path can be changed
 * with setXslFile before generateInterleavings is called.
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

/**
 * This class is responsible for synthesizing parallel interleavings in a scenario.
 */
public class ParallelInterleavingsSynthesizer
{
	/**
	 * Starts as standard output; setLog swaps it, and each log call flushes at once.
	 */
	private OutputStreamWriter log; 
	/**
	 * Read only when generateInterleavings runs, so a later setXslFile takes effect on the next
	 * call.
	 */
	private String xslFile = "bin/welneVio/ParallelInterleavingsSynthesizer.xsl";
	
	public ParallelInterleavingsSynthesizer()
	{
		log = new OutputStreamWriter(System.out);
		// The writer must be assigned before this call, since log writes to it directly.
		log("constucted");
	}
	
	private void log(String event)
	{
		// A failed write is printed to standard error and swallowed, so logging never stops a
		// transformation.
		try
		{
			log.write("-> ParallelInterleavingsSynthesizer: " + event);
			log.write("\n");
			log.flush();
		}
		catch(IOException e)
		{
			System.err.println("ParallelInterleavingsSynthesizer: Error while writing to the log");
			e.printStackTrace();
		}
	}
	
	public void setLog(OutputStreamWriter log)
	{
		this.log = log;
	}
	
	/**
	 * This method will generate a document with parallel interleavings added and returns the result as a document.
	 *
	 *
	 * @param intermediateXmlDoc the intermediate map description document  
	 * @return the document with the added interleavings in the form of added <message> elements.  
	 */
	public Document generateInterleavings(Document intermediateXmlDoc)throws Exception
	{
		log("stating interleavings generation with xslFile = " + xslFile);
		Document result=null;
		// A new factory is made on each call, using the provider chosen by the standard JAXP
		// lookup.
		TransformerFactory tFactory = TransformerFactory.newInstance();
		XMLOutputter outputter = new XMLOutputter("   ", true);
        
        try
        {
	        StreamSource strmSrc = new StreamSource(xslFile);
	    	JDOMResult jdRes = new JDOMResult();
	    	JDOMSource jdSrc=new JDOMSource(intermediateXmlDoc);
	    	Transformer transformer = tFactory.newTransformer(strmSrc);
	    	transformer.transform(jdSrc, jdRes);
	    	
	    	result = jdRes.getDocument();
	    	log("results of parallel interleavings synthesizer:");
	    	// An IOException raised while logging the result reaches the first catch below.
	    	outputter.output(result, log);
	    	log("End of results of parallel interleavings synthesizer.");
        }
        catch(IOException e)
        {
        	// Only this fixed message reaches the caller; the caught exception is not attached as
        	// a cause.
        	throw new Exception("ParallelInterleavingsSynthesizer: An error occured while writing the desccription file");
        }
        catch(TransformerConfigurationException e)
        {
        	throw new Exception("ParallelInterleavingsSynthesizer: An error occured with the configuration of the XSL transformer");
        }
        catch(TransformerException e)
        {
        	throw new Exception("ParallelInterleavingsSynthesizer: An error occured while doing the XSL transformation");
        }
		log("transformation complete");
		return result;
	}
	
	/**
	 * Has an empty body, so running the class does nothing.
	 */
	public static void main(String[] args)
	{
		
	}

	public String getXslFile() 
	{
		return xslFile;
	}
 
	public void setXslFile(String file) 
	{
		log("xslFile set to: "+file);
		xslFile = file;
	}
}
