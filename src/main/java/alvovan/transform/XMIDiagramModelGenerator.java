/*
 * Adds sequence-diagram layout to an XMI file in place. transform parses the file and replays it
 * as SAX events into this handler, and startElement forwards interactions, classifier roles and
 * messages to a DiagramDataGenerator that has parsed the same file. The resulting document is then
 * written back over the input file. ClassifierRoles are buffered in objectVectors, one Vector per
 * group, with a new group opened at each AssociationRole; each Interaction takes the next group in
 * order and adds its roles as lifelines. Messages are attached to the most recent Interaction, so
 * they must come after it in the document.
 */
package alvovan.transform;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.input.SAXHandler;
import org.jdom.output.SAXOutputter;
import org.jdom.output.XMLOutputter;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import alvovan.diagram.DiagramDataGenerator;
import alvovan.diagram.RationalRoseDiagramDataGenerator;

public class XMIDiagramModelGenerator 
  extends SAXHandler 
{
	
  public static final String RATIONAL_ROSE = "RationalRose"; 

  private static HashMap supportedTools;

  /**
   * Maps the tool name written into diagrams to the constant that transform accepts.
   */
  private static void setSupportedTools() {
    supportedTools = new HashMap();
    supportedTools.put("Rational Rose 98", RATIONAL_ROSE);
  }

  /**
   * Rebuilds the map on each call, so it is filled even before any transform has run.
   */
  public static HashMap getSupportedTools() {
    setSupportedTools();
    return supportedTools;
  }



  private HashMap messages;
  private DiagramDataGenerator dataGen;
  private SAXOutputter saxOutputter;
  private String xmiFile;
  private Document xmiDoc;
  private Document xmiFinalDoc;
	
  private OutputStreamWriter log = new OutputStreamWriter(System.out);

  private Element currentElement;
  private Element currentDiagram;

  /**
   * A Vector of Vectors of ClassifierRole elements. Index 0 exists from init, so roles that come
   * before any AssociationRole have a group.
   */
  private Vector objectVectors;

  /**
   * interactionIndex is the group that receives new ClassifierRoles; detectedInteractionIndex is
   * the group the next Interaction consumes.
   */
  private int interactionIndex;
  private int detectedInteractionIndex;
	
  private void log(String s) {
    try {
      log.write("-> " + s);
      log.write("\n");
      log.flush();
    }
    catch(IOException e) {
      System.err.println("Error while writing to the log");
      e.printStackTrace();
    }	
  }

  public void setLog(OutputStreamWriter stream) {
    log = stream;
  }

  /**
   * Resets all per-run state, so one instance can run transform more than once.
   */
  private void init() {
    xmiDoc = new Document();
    saxOutputter = new SAXOutputter(this);
    messages = new HashMap();
    objectVectors = new Vector();
    interactionIndex = 0;
    detectedInteractionIndex = 0;
    objectVectors.add(new Vector());
    setSupportedTools();
  }

  public void transform(String enhancedXMIfileName, String targetTool)
    throws Exception
  {

    xmiFile = enhancedXMIfileName;
    init();

    // Only the constant's value, after trimming, is accepted; anything else throws before the file
    // is parsed.
    if(targetTool.trim().equals(RATIONAL_ROSE))
      dataGen = new RationalRoseDiagramDataGenerator(xmiFile);
    else
      {
	String errorMessage = new StringBuffer("XMIDiagramModelGenerator: Unrecognized or unsupported target tool: ").append(targetTool).toString();
	throw new Exception(errorMessage);
      }
		
    SAXBuilder builder = new SAXBuilder();
    XMLOutputter outputter = new XMLOutputter("   ", true);

    try {
      builder.setExpandEntities(true);
      // Entity expansion is enabled before building, so entity references are resolved in the
      // replayed document.
      xmiDoc = builder.build(xmiFile);
      // Replaying the document through this handler fills the diagram data generator
      saxOutputter.output(xmiDoc);

      if(targetTool.trim().equals(RATIONAL_ROSE))
	xmiFinalDoc = ((RationalRoseDiagramDataGenerator)dataGen).getResult();
      else
	{
	  String errorMessage = new StringBuffer("XMIDiagramModelGenerator: Unrecognized or unsupported target tool: ").append(targetTool).toString();
	  throw new Exception(errorMessage);
	}

      // Overwrites the input file with the enhanced document.
      FileOutputStream out = new FileOutputStream(xmiFile);
      try {
        outputter.output(xmiFinalDoc, out);
        out.flush();
      }
      finally {
        out.close();
      }
    }
    catch (JDOMException e) {
      System.out.println(e);
      throw new Exception("XMIDiagramModelGenerator: An error occured while parsing the XMI file with no diagram information.");
    }
    catch (IOException e) {
      System.out.println(e);
      throw new Exception("XMIDiagramModelGenerator: An Error occured while writing the generated XMI with the diagram information.");
    }

  }

  public void startElement(String namespaceURI, String localName, String elementName,
			   Attributes atts)
    throws SAXException
  {
    elementName = elementName.trim();

    if(elementName.equals("UML:Class")) {
      printElementInfo(namespaceURI, localName, elementName, atts);
    }

    else if(elementName.equals("UML:Interaction")) {
      printElementInfo(namespaceURI, localName, elementName, atts);
      // Kept so that later UML:Message elements can find the name of the diagram they belong to.
      currentDiagram = new Element(localName);
      setElementAttributes(currentDiagram, atts);
      String name = currentDiagram.getAttributeValue("name");
      String []args = new String[1];
      args[0] = atts.getValue("xmi.id");
      dataGen.addInteraction(name, args);
			
			
      // For example, with role R1 before the first AssociationRole and R2 after it, the first
      // Interaction receives R1 and the second receives R2.
      Vector v = (Vector)objectVectors.elementAt(detectedInteractionIndex);
      if(objectVectors == null) {
	System.err.println("Objects vector is null");
	System.exit(-1);
      }
      Element o = null;
      for(int i = 0; i < v.size(); i++) {
	o = (Element)v.elementAt(i);
	// Each role's xmi.id is passed as the object name and becomes the lifeline's subject.
	dataGen.addObject(
			  o.getAttributeValue("xmi.id"), name);
      }
      detectedInteractionIndex++;
    }
    else if(elementName.equals("UML:ClassifierRole")) {
      printElementInfo(namespaceURI, localName, elementName, atts);
      Element objectElement = new Element("ClassifierRole");
      setElementAttributes(objectElement, atts);
			
      ((Vector)objectVectors.elementAt(interactionIndex)).add(objectElement);
    }
    else if(elementName.equals("UML:AssociationRole")) {
      // Opens a new group; ClassifierRoles after this point go to the next Interaction.
      interactionIndex++;
      objectVectors.add(new Vector());
    }		
    else if(elementName.equals("UML:Message")) {
      Element messageElement = new Element(localName);
      setElementAttributes(messageElement,atts);
			
      String name = atts.getValue("name");
      String sender = atts.getValue("sender");
      String receiver = atts.getValue("receiver");
			
      // Uses the name of the most recent Interaction seen in the replay.
      String diagram = currentDiagram.getAttributeValue("name");
      String []args = new String[1];
      // The message's xmi.id becomes the subject of its diagram element and the key in messages.
      args[0] = atts.getValue("xmi.id");
			
      messages.put(args[0], messageElement);
      dataGen.addMessage(name, sender, receiver, diagram, args);	
    }
    else if(elementName.equals("UML:Comment")) {
			
    }
    else if(elementName.equals("")) {
			
    }		
  }

  public void endElement(String namespaceURI, String localName, String elementName)
    throws SAXException
  {
  }		

  private void printElementInfo(String namespaceURI, String localName, String elementName, Attributes atts) {
  }

  /**
   * Copies every attribute under its qualified name, so names keep prefixes such as xmi.id.
   */
  private void setElementAttributes(Element element, Attributes atts) {
    for(int i = 0; i < atts.getLength(); i++) {
      element.setAttribute(atts.getQName(i), atts.getValue(atts.getQName(i)));
    }
  }

  public static void main(String [] args) {
    String xmiFile = "C:/coop03Summer/XMI Exports/XSLtest.xml";
    XMIDiagramModelGenerator modelGen = new XMIDiagramModelGenerator();
    System.out.println("Testing the graphics model generator"); 

    try {
      modelGen.transform(xmiFile, RATIONAL_ROSE);
    }
    catch(Exception e) {
      System.err.println(e);
    }

  }
}
