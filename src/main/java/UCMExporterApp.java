import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import org.jdom.Document;

import branonor.BRANONOR;

import priletec.PRILETEC;

import alvovan.UCM2XMI;

import welneVio.UCMExporterXMLInputTransformer;

/**
 * This is the application class that holds the functionalities of this tool. Actually it's the facade class.  
 */
public class UCMExporterApp {
	
	private BRANONOR branonor;
	private PRILETEC priletec;
	private UCM2XMI ucm2xmi;
	private UCMExporterXMLInputTransformer inputXMLTransformer;
	private OutputStreamWriter log = new OutputStreamWriter(System.out);
	
	/**
	 * Each sub-tool constructor logs its creation to its own default writer on standard output, so
	 * these lines appear before any setLog call can redirect them.
	 */
	public UCMExporterApp() {
		branonor = new BRANONOR();
		priletec = new PRILETEC();

		ucm2xmi = new UCM2XMI();
		
		inputXMLTransformer = new UCMExporterXMLInputTransformer();
	}

	/**
	 * write log
	 * @param event
	 */
	private void log(String event) {
		// A failure while logging is reported on standard error and swallowed, so logging never
		// aborts an export.
		try {
			log.write(new StringBuffer("->UCMExporterApp: ").
										append(event).toString());
			log.write("\n");
			log.flush();
		} catch(IOException e) {
			System.err.println("UCMExporterApp: Error while writing to the log");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Sets the log OutputStreamWriter
	 * @param log the log OutputStreamWriter
	 */
	public void setLog(OutputStreamWriter log) {
		this.log = log;
	}
	
	/**
	 * Entry point of the tool; it currently does nothing.
	 */
	public static void main(String[] args) {
	} 
	
	
	/**
	 * Generate an XMI file from the input ucm xml file using the given xsl file
	 * @param xmlFile ucm xml file
	 * @param xslFile xsl file used for the transformation
	 * @param xmiFile full path of the output XMI file
	 * @param doGraphics whether the diagram data is generated
	 * @param targetTool the tool the diagram data is generated for
	 * @throws Exception
	 */
	public void generateXMI(String xmlFile, String xslFile, String xmiFile, boolean doGraphics, String targetTool) throws Exception {
		// reset clears every setting left by an earlier call and gives the converter a new
		// standard-output log writer, so each XMI run starts only from the values set below.
		ucm2xmi.reset();
		
		ucm2xmi.setXmlFile(xmlFile);
		ucm2xmi.setXslFile(xslFile);
		ucm2xmi.setXmiFile(xmiFile);
		
		ucm2xmi.setDoGraphics(doGraphics);
		ucm2xmi.setTargetTool(targetTool);
		
		ucm2xmi.run();
	}
	
	
	
	/**
	 * Generate MSC documents from the ucm xml file
	 * @param xmlFile ucm xml file
	 * @param xslFile full path of the xsl file that is used to perform the xslt transformation
	 * @param outputDirectory full path of the directory where output msc files are put.
	 * @throws Exception
	 */
	public void generateMSC(String xmlFile, String xslFile, String outputDirectory) throws Exception {
		// A fresh generator is built on every call, so no MSC settings carry over between calls.
		// The branonor field is not used here.
		BRANONOR generator = new BRANONOR();
		generator.setOutputDirectory(outputDirectory);
		generator.setXmlFile(xmlFile);
		generator.setXslFile(xslFile);
		generator.run();
	}
	
	/**
	 * Genenrate TTCN document from the input ucm xml file
	 * @param xmlFile ucm xml file
	 * @param xslFile full path of the xsl file that is used to perform the xslt transformation
	 * @param outputDirectory full path of the directory where output TTCN files are put.
	 * @throws Exception
	 */
	public void generateTTCN(String xmlFile, String xslFile, String outputDirectory) throws Exception {
		// The shared TTCN converter is reused across calls; all three settings are overwritten
		// each time, so nothing from a previous run remains.
		priletec.setOutputDirectory(outputDirectory);
		priletec.setXmlFile(xmlFile);
		priletec.setXslFile(xslFile);
		priletec.run();
	}

	
	/**
	 * Prepare the input XML document for further processing, following steps will be performed when necessary:
	 * Connect Messages, Synthesize parallel interleavings, Customize or not
	 * @param inputXmlFile the input XML to be transformed
	 * @param outputXmlFile the output file to save the transformed XML tree
	 * @param customizerXsl the XSL file to be used to do the additional transformation
	 * @param generateParaInterleavings flag to tell the program whether or not to synthesize parallel interleavings
	 * @return a JDOM document containing the transformed content
	 * @throws Exception
	 */
	public Document transformInputXML(String inputXmlFile, String outputXmlFile, String customizerXsl, boolean generateParaInterleavings) throws Exception{
		// A new transformer per call keeps the customizer XSL and interleaving flag from leaking
		// into later transformations.
		inputXMLTransformer = new UCMExporterXMLInputTransformer();

		inputXMLTransformer.setConnectMessagesCustomizationXsl(customizerXsl);
		inputXMLTransformer.setSynthesizeParInterleavings(generateParaInterleavings);
		
		return inputXMLTransformer.transform(inputXmlFile, outputXmlFile);
	}		
	
	/**
	 * Retrieve the list of supported tools
	 * @return HashMap where the key is tool shortname that should be used when calling the target tool assignment method while the value is the tool full name
	 */
	public HashMap getXMIDiagramSupportedTools() {
		// The keys of this map are the values accepted as targetTool by generateXMI.
		return ucm2xmi.getSupportedTools();
	}	
}
