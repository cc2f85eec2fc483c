/*
 * Builds sequence-diagram layout data inside an already parsed XMI document. The constructor
 * parses the given file, addInteraction appends a Diagram element under XMI.content, and addObject
 * and addMessage append DiagramElement children into that diagram's Diagram.element container.
 * Interactions are found by name through the interactions map, so addInteraction must be called
 * for a name before objects or messages refer to it. Ids, lifeline positions and message sequence
 * numbers come from counters held on the instance, and getResult returns the same document with
 * these additions.
 */
package alvovan.diagram;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class RationalRoseDiagramDataGenerator
  implements DiagramDataGenerator 
{
  String xmiFile;
  Document xmiDoc;
  Element rootElement;
  SAXBuilder builder;

  private OutputStreamWriter log = new OutputStreamWriter(System.out);

  HashMap interactions;
  HashMap lifelines;
	
  /**
   * Layout of the next lifeline. Only the x position changes; y, width and height keep the values
   * set in the constructor.
   */
  int lifeline_x, lifeline_y, lifeline_width, lifeline_height;
  final int lifeline_separator = 350;
  final int initial_lifeline_x = 200;
  /**
   * Message sequence number within the current interaction, reset to 1 by addInteraction.
   */
  int sequenceNum;
  /**
   * Counter shared by all three add methods and never reset, so generated ids run Diag.1, Diag.2
   * and onward across all interactions.
   */
  int xmiIDNum;
  final String xmiIDPrefix = "Diag.";
	
  public RationalRoseDiagramDataGenerator(String infile) {
    xmiFile = infile;
    sequenceNum = 1;
    xmiIDNum = 1;
    lifeline_x = initial_lifeline_x;
    lifeline_y = 200;
    lifeline_width = 300;
    lifeline_height = 118;
    builder = new SAXBuilder();
    xmiDoc = new Document();
    interactions = new HashMap();
    lifelines = new HashMap();
    try {
      // The empty document is replaced by the parsed file, so getResult returns the input content
      // plus the added diagrams.
      xmiDoc = builder.build(infile);
      rootElement = xmiDoc.getRootElement();
    }
    catch(JDOMException e) {
      e.printStackTrace();
    }	
    catch(IOException e) {
      e.printStackTrace();
    }
  }
	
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

  public Document getResult() {
    return xmiDoc;
  }

  private void insertHeaderComment() {
    //Did not figure out a way to insert such a comment
  }

  /*
    Class diagrams are not generated here; this does nothing.
  */
  public void addClass(String className, String className2) {
  }

  /*
    Added the interaction denoted by interactionName to 
    XMICOntent. Creates the appropriate Diagram element
    and appends it to the diagramList.
  */
  public void addInteraction(String interactionName,  String [] attributes) {
    // Restarting x and the sequence number here makes each diagram lay out its lifelines from x =
    // 200 and number its messages from 1.
    lifeline_x = initial_lifeline_x;
    sequenceNum = 1;

    Element interactionElement = new Element("Diagram", "UML", "href://org.omg/UML/1.3");
    String id = new StringBuffer(xmiIDPrefix).append(xmiIDNum).toString();
    xmiIDNum++;
    interactionElement.setAttribute("xmi.id", id);
    interactionElement.setAttribute("name", interactionName);
    interactionElement.setAttribute("diagramType", "SequenceDiagram");
    interactionElement.setAttribute("toolName", "Rational Rose 98");
    // attributes[0] becomes the owner; callers in this document pass the interaction's xmi.id.
    interactionElement.setAttribute("owner", attributes[0]);
    interactionElement.setAttribute("style", "");	
    interactions.put(interactionName, interactionElement);
		
    // This empty container must be the first child, because addDiagramContentToInteraction adds
    // into child 0.
    interactionElement.addContent(new Element("Diagram.element", "UML", "href://org.omg/UML/1.3"));

    rootElement.getChild("XMI.content").addContent(interactionElement);
  }

  /*
    Add the object <objectName> to the Diagram <interactionName>
  */
  
  public void addObject(String objectName, String interactionName) {
    Element objectElement = new Element("DiagramElement", "UML", "href://org.omg/UML/1.3");
    // For the first object of an interaction this yields "200, 200, 300, 118, "; the next object
    // starts at 550, then 900.
    String geometry = new StringBuffer(String.valueOf(lifeline_x)).append(", ").append(lifeline_y).append(", ").append(lifeline_width).append(", ").append(lifeline_height).append(", ").toString(); 
    lifeline_x += lifeline_separator;
    String style = "FillColor.Blue= 204,FillColor.Green= 255,FillColor.Red= 255," + "FillColor.Transparent=1,Font.Blue= 0,Font.Green= 0," + "Font.Red= 0,Font.FaceName=Arial,Font.Size= 10," + "Font.Bold=0,Font.Italic=0,Font.Strikethrough=0," + "Font.Underline=1,LineColor.Blue= 51,LineColor.Green= 0," + "LineColor.Red= 153,";
    String id = new StringBuffer(xmiIDPrefix).append(xmiIDNum).toString();
    xmiIDNum++;
    objectElement.setAttribute("xmi.id", id);
    objectElement.setAttribute("geometry", geometry);
    objectElement.setAttribute("style", style);	
    objectElement.setAttribute("subject", objectName);
    // Keyed by the generated id, not by objectName.
    lifelines.put(id, objectElement);
		
    // Looked up by the interaction name given to addInteraction.
    Element interactionElement = (Element)interactions.get(interactionName);
    addDiagramContentToInteraction(interactionElement, objectElement);
  }
	
  /*
    Add the message denoted by messageName sent from the object sourceObj
    to the object targetObj with the attributes attributes to the Dignam inInteraction
  */
  public void addMessage(String messageName, String sourceObj, String targetObj,											String inInteraction, String [] attributes) {
    Element interactionElement = (Element)interactions.get(inInteraction);
    if(interactionElement == null) {
      System.err.println(new StringBuffer("the interaction element: ").append(inInteraction).append(" associated with the message: ").append(messageName).append(" is null.").toString());
      // Ends the whole process with status -1 when no interaction with that name has been added.
      System.exit(-1);
    }

    Element messageElement = new Element("DiagramElement", "UML", "href://org.omg/UML/1.3");
		
    String id = new StringBuffer(xmiIDPrefix).append(xmiIDNum).toString();
    xmiIDNum++;
    String geometry = "";
    messageElement.setAttribute("xmi.id", id);
    messageElement.setAttribute("geometry", geometry);
    // For example, the third message in an interaction gets "Message, SQN= 3".
    messageElement.setAttribute("style", new StringBuffer("Message, SQN= ").append(sequenceNum).toString());
    sequenceNum++;
    String subject = attributes[0];
    messageElement.setAttribute("subject", subject);
		
    addDiagramContentToInteraction(interactionElement, messageElement);
  }

  /**
   * Appends to the first child of the Diagram element, which is the Diagram.element container
   * created by addInteraction.
   */
  private void addDiagramContentToInteraction(Element interactionElement, Element diagElement) {
    ((Element)interactionElement.getChildren().get(0)).addContent(diagElement);
  }
}
