/*
 * Holds the paths and diagram options for one XMI generation, which `run` passes to an
 * `XMITransformer` to produce the output. Callers fill the fields through the setters or `prompt`,
 * then call `run`. The facade calls `reset` first, so no values carry over from an earlier job.
 * `main` either runs a fixed batch when given any argument or asks for values on the console and
 * runs once. Log lines go to an `OutputStreamWriter` over `System.out` unless `setLog` replaces
 * it.
 */
package alvovan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import alvovan.transform.XMIDiagramModelGenerator;
import alvovan.transform.XMITransformer;

public class UCM2XMI {
	private String xmlFile;
	private String xslFile;
	private String xmiFile;
	private boolean doGraphics;
	private String targetTool;
	
	OutputStreamWriter log = new OutputStreamWriter(System.out);
	
	public UCM2XMI() {
		log("instance created");
	}

	/**
	 * Besides blanking the paths to empty strings and turning graphics off, this replaces the log
	 * writer, so a writer passed to `setLog` must be set after `reset` to take effect.
	 */
	public void reset() {
		xmlFile = "";
		xslFile = "";
		xmiFile = "";
		
		doGraphics = false;
		targetTool = "";
		log = new OutputStreamWriter(System.out);
	}
	
	/**
	 * perform the Transformation using given parameters 
	 * @return true if the generation is successful
	 */
	public boolean run() throws Exception{
		log("starting transformation");
		
		// The transformer gets whatever paths are set now; after `reset` with no setters these are
		// empty strings.
		XMITransformer transformer = new XMITransformer(xmlFile, xslFile, xmiFile);
		// `targetTool` is only used on the graphics path; the simple transform ignores it.
		if (doGraphics) {
			transformer.graphicsModelTransform(targetTool);
		} else {
			transformer.simpleModelTransform();
		}
		
		log("transformation completed");
		// Failures come out as exceptions from the transformer, so a normal return is always true.
		return true;
	}
	
	/**
	 * write log
	 * @param event
	 */
	private void log(String event) {
		try {
			log.write(new StringBuffer("->UCM2XMI: ").
										append(event).toString());
			log.write("\n");
			log.flush();
		} catch(IOException e) {
			System.err.println("UCM2XMI: Error while writing to the log");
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
	
	public static void main(String[] args) {
		// Any argument, whatever its value, selects the batch run instead of the console prompts.
		boolean isTesting = (args.length > 0);
		UCM2XMI app = new UCM2XMI();
		if (isTesting) {
			String filesDirectory = "C:/coop03Summer/Sample Test Suite";
			String[] xmlFiles = {
					"BCbusy.xml",
					"CNDdisplay.xml",
					"OCS_CNDdisplay.xml",
					"OCSbusy.xml",
					"OCSdenied.xml",
					"OCSsuccess.xml",
					"TL_CNDActiveBusy.xml",
					"TL_CNDActiveDispaly.xml",
					"TL_CNDnotActiveDisplay.xml",
					"TL_CNDPINInvalid.xml",
					"TLActiveTimeOut.xml",
					"TLnotActiveSuccess.xml",
					"BCSuccess.xml"
			};
			
			// Each output is written next to its input with ".xmi" added, for example BCbusy.xml
			// becomes BCbusy.xml.xmi.
			for (int i = 0; i < xmlFiles.length; i++) {
				app.setXmlFile(filesDirectory + "/" + xmlFiles[i]);
				app.setXmiFile(filesDirectory + "/" + xmlFiles[i] +".xmi");
				app.setTargetTool(XMIDiagramModelGenerator.RATIONAL_ROSE);
				app.setDoGraphics(true);
				try {
					app.run();
				} catch (Exception e) {
					System.err.println(e.toString());
				}
			}	
			
			
			return;
		}
		
		app.prompt();
		try {
			app.run();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}
	
	public void prompt() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		String input = "";
		try {
			System.out.println("Please enter the full path for the UCM XML file:");
			xmlFile = in.readLine();
			System.out.println("Please enter the full path for the XSL file to use:");
			xslFile = in.readLine();
			System.out.println("Please enter the full path for the resulting XMI file:");
			xmiFile = in.readLine();
			
			// target tool selection
			System.out.println("Do you want to generate the diagram data (Y/N): ");
			// Only "Y" or "y", after trimming spaces, turns diagram data on; any other answer
			// turns it off.
			doGraphics = in.readLine().trim().equalsIgnoreCase("Y");
			
			System.out.println("Please select the target tool: ");
			System.out.println("\t1 for Rational Rose");	
			System.out.println("\t2 for other...(not supported yet)");
			System.out.println("tool:");
			String tool = in.readLine();
			// Only the exact answer "1" selects Rational Rose; anything else leaves the target
			// tool empty.
			if (tool.equals("1")) {
				targetTool = XMIDiagramModelGenerator.RATIONAL_ROSE;	
			} else {
				targetTool = "";	
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isDoGraphics() {
		return doGraphics;
	}

	public String getTargetTool() {
		return targetTool;
	}

	public String getXmiFile() {
		return xmiFile;
	}

	public String getXmlFile() {
		return xmlFile;
	}

	public String getXslFile() {
		return xslFile;
	}

	public void setDoGraphics(boolean b) {
		doGraphics = b;
	}

	public void setTargetTool(String toolName) {
		targetTool = toolName;
	}

	public void setXmiFile(String string) {
		xmiFile = string;
	}

	public void setXmlFile(String string) {
		xmlFile = string;
	}

	public void setXslFile(String string) {
		xslFile = string;
	}

	public HashMap getSupportedTools() {
		return XMIDiagramModelGenerator.getSupportedTools();
	}
}
