package priletec;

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
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

/**
 * Generates TTCN documents from a UCM XML file through an XSLT transformation, in the same way as
 * BRANONOR.
 */
public class PRILETEC {

	String xmlFile;
	String xslFile;
	String outputDirectory;
	OutputStreamWriter log = new OutputStreamWriter(System.out);
	
	public PRILETEC() {
		xmlFile = "";
		xslFile = "";
		outputDirectory = "";
		
		log("instance created");
	}
	
	/**
	 * perform the Transformation using given parameters 
	 * @return true if the generation is successful
	 */
	public boolean run() throws Exception{
		log(new StringBuffer("started transforming xmlFile: ").
			 append(xmlFile).
			 append(", using xslFile: ").
			 append(xslFile).
			 append(", results will be put in: ").
			 append(outputDirectory).toString()	 
		);

		Document docXML = new Document();

		SAXBuilder builder = new SAXBuilder();

	// Force Xalan to user TransformerFactoryImpl
    String key   = "javax.xml.transform.TransformerFactory";
    // This sets the JVM-wide TransformerFactory property before the factory is created. It remains
    // set for the rest of the process, including later BRANONOR runs.
    String value = "org.apache.xalan.xsltc.trax.TransformerFactoryImpl";
    
    // Get the system properties
    Properties props  = System.getProperties();

    // Set the transformer factory to the system properties
    props.put(key, value);

    // Now create the properties again with the these properties
    System.setProperties(props);
    
	TransformerFactory tFactory = TransformerFactory.newInstance();
	StreamSource strmSrc = new StreamSource(xslFile);
	JDOMResult jdRes = new JDOMResult();
	

	try {
		docXML = builder.build(xmlFile);
		log("Built the xmlFile");

		JDOMSource jdSrc = new JDOMSource(docXML);

		log("Starting transformation");
		
		Transformer transformer = tFactory.newTransformer(strmSrc);
		// The stylesheet receives the target directory through the parameter named
		// OutputDirectory. The name must match its xsl:param.
		transformer.setParameter("OutputDirectory", outputDirectory);
		transformer.transform(jdSrc, jdRes);
		log("Transformation completed");
	} catch (TransformerConfigurationException e) {
		throw new Exception("An error occured with the TTCN transformer configuration");
	} catch (TransformerException e) {
		throw new Exception("An error occured during the TTCN transformation");		
	} catch (JDOMException e){
		throw new Exception("An error occured while parsing the input XML file");			
	}		

	log("completed");
	// Reached only when every step succeeded; failures throw, so false is never returned.
	return true;
	}
	
	/**
	 * write log
	 * @param event
	 */
	private void log(String event) {
		try {
			log.write(new StringBuffer("->PRILETEC: ").
										append(event).toString());
			log.write("\n");
			log.flush();
		} catch(IOException e) {
			System.err.println("PRILETEC: Error while writing to the log");
			e.printStackTrace();
		}
	}
	
	/**
	 * Set the log OutputStreamWriter
	 * @param log OutputStreamWriter
	 */
	public void setLog(OutputStreamWriter log) {
		this.log = log;
	}


	/**
	 * just for testing purpose
	 */
	public static void main(String[] args) {
	// Manual test entry point with fixed paths. Failures are printed with their stack trace.
	String xmlFile = "C:/coop03Summer/Input XML/inputXML.xml";
	String xslFile = "C:/coop03Summer/ucmexporter/UCMExporter/src/priletec/XSL/UCMNavXML2TTCN.xsl";
	PRILETEC app = new PRILETEC();
	
	
	app.setOutputDirectory("C:/coop03Summer/TTCN Outputs");
	app.setXmlFile(xmlFile);
	app.setXslFile(xslFile);

	try {
		app.run();
	} catch (Exception e){
		System.out.println(e);
		e.printStackTrace();
	}
	}

	/**
	 * Retrieve the output directory
	 * @return The output directory
	 */
	public String getOutputDirectory() {
		return this.outputDirectory;
	}

	/**
	 * Retrieve the input XML file name
	 * @return input XML file name
	 */	
	public String getXmlFile() {
		return this.xmlFile;
	}

	/**
	 * Retrieve the XSL file name
	 * @return XSL file name
	 */	
	public String getXslFile() {
		return this.xslFile;
	}
		
	/**
	 * Set the output directory
	 * @param outputDirectory Output directory
	 */
	public void setOutputDirectory(String outputDirectory) {
		this.outputDirectory = outputDirectory;
	}

	/**
	 * Set the input XML file name
	 * @param xmlFile input XML file name
	 */
	public void setXmlFile(String xmlFile) {
		this.xmlFile = xmlFile;
	}

	/**
	 * Set the XSL file name
	 * @param xslFile XSL file name
	 */
	public void setXslFile(String xslFile) {
		this.xslFile = xslFile;
	}
}
