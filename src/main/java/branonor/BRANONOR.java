package branonor;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

/**
 * Generates MSC documents from a UCM XML file through an XSLT transformation
 */
public class BRANONOR {

	private String xmlFile = "";
	private String xslFile = "";
	private String outputDirectory = "";
	private OutputStreamWriter log = new OutputStreamWriter(System.out);
	
	
	/*
	 * Constructor, no input parameter
	 */
	public BRANONOR() {
		log("BRANONOR created.");
	}
	
	/**
	 * Run the transformation based on the information configured before running this method 
	 * @return true if the generation is successful
	 */
	public boolean run() throws Exception{
		log(new StringBuffer("Running BRANONOR with ").
			 append("xmlFile = ").append(xmlFile).
			 append(", xslFile = ").append(xslFile).
			 append(", outputDirectory = ").append(outputDirectory).toString()	 
		);

		Document docXML = new Document();

		SAXBuilder builder = new SAXBuilder();

	// Force Xalan to user TransformerFactoryImpl
    String key   = "javax.xml.transform.TransformerFactory";
    // Setting this JVM-wide system property makes TransformerFactory.newInstance pick the XSLTC
    // factory. It stays set after run returns and affects every later newInstance call in the
    // process. It must be set before the factory is created below. If the class is missing,
    // newInstance throws an Error that none of the catches below handle.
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
		// The string is taken as a system ID. A JDOMException from parsing is not caught below and
		// leaves run with its own message.
		docXML = builder.build(xmlFile);
		log("Built the xmlFile");

		JDOMSource jdSrc = new JDOMSource(docXML);

		log("Starting transformation");
		
		
		Transformer transformer = tFactory.newTransformer(strmSrc);
		// The name must match the xsl:param in the stylesheet. The stylesheet decides where output
		// files go under this directory.
		transformer.setParameter("OutputDirectory", outputDirectory);
		transformer.transform(jdSrc, jdRes);
		log("Transformation completed");
		
	} catch (TransformerConfigurationException e) {
		throw new Exception("An error occured with the MSC transformer configuration");
	} catch (TransformerException e) {
		throw new Exception("An error occured during the MSC transformation");		
	} catch (IOException e) {
		throw new Exception("An error occured while writing the generate MSC file.");			
	}
	
	// Every failure throws instead, so run only ever returns true.
	return true;
	}
	
	/**
	 * write log
	 * @param event
	 */
	private void log(String event) {
		// Logging errors go to standard error and do not stop the transformation.
		try {
			log.write(new StringBuffer("-> ").
										append(event).toString());
			log.write("\n");
			log.flush();
		} catch(IOException e) {
			System.err.println("Error while writing to the log");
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
	 * It's for testing purpose only.
	 */
	public static void main(String[] args) {
		// Manual test entry point. It runs one transformation with fixed paths and prints any
		// failure to standard error.
		String xslFile = "C:/coop03Summer/ucmexporter/UCMExporter/src/branonor/XSL/UCMExporterXML2MSC.xsl";
		String xmlFile = "C:/coop03Summer/Intermediate XML/UCMExporterIntermediate.xml";
		BRANONOR app = new BRANONOR();
		
		
		app.setOutputDirectory("C:/coop03Summer/MSC Outputs/");
		app.setXmlFile(xmlFile);
		app.setXslFile(xslFile);
		try{
			app.run();
			System.out.println("UCM 2 MSC completed");
		} catch(Exception e) {
			System.err.println(e);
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
