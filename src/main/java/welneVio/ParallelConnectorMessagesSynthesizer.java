package welneVio;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

/**
 * 
 * This class will insert new <message> elements in the maps description. this
 * method generates connectors for the purpose of disambiguating paths
 * originating from / submitting to parallel blocks.
 * 
 */

public class ParallelConnectorMessagesSynthesizer
{	
	public static final String xslFile = "bin/welneVio/ParallelConnectorMessagesSynthesizer.xsl";
	
	private static final String OWN_LAST_INSTANCES = "lastOwnInstances";
	private static final String OWN_FIRST_INSTANCES = "firstOwnInstances";
	private static final String NEXT_FIRST_INSTANCES = "nextBlockInstances";
	private static final String PREVIOUS_LAST_INSTANCES = "previousBlockInstances";
	
	private OutputStreamWriter log; 
	private String xmlMessagesDescriptionFile;
	private Document xmlMessagesDescriptionDoc;
	private String xslMessagesDescriptionGenerator;
	private Vector targetElements;
	private Document intermediateInputDoc = null;
	private Document descriptionDoc = null;

// helper attributes for doing work. These attributes are used to store values that are used more than once in 
// multiple methods	
	private int messageID = 0;// used for setting the ID attribute of each message added
	Vector scenarioElements = new Vector(); // store all the <scenario> elements in the intermediate file
	Vector scenarioDescElements = new Vector(); // store all the <scenarioDesc> elements in the description file
	HashMap scenarioTargetElements = new HashMap(); // map a senario to its array of target <paraMessageConnectors> elements
	HashMap targetElementSequencesMap = new HashMap(); // map a target element to the <seq> elements of the <par> element preceding it
	HashMap scenarioInstancesMap = new HashMap(); // map a scenario to its vector of instances
	
	public ParallelConnectorMessagesSynthesizer(String xslFile)
	{
		log = new OutputStreamWriter(System.out);
		this.targetElements = new Vector();
		this.xslMessagesDescriptionGenerator = xslFile;
	}
	
	private void log(String event)
	{
		try
		{
			log.write("->ParallelConnectorMessagesSynthesizer: " + event);
			log.write("\n");
			log.flush();
		}
		catch(IOException e)
		{
			System.err.println("ParallelConnectorMessagesSynthesizer: Error while writing to the log");
			e.printStackTrace();
		}
	}
	
	public void setLog(OutputStreamWriter log)
	{
		this.log = log;
	}
	
	private Document generateDescriptionDocument(Document intermediateInputDoc) throws Exception
	{
	    // The system TransformerFactory property is removed so newInstance() below picks the
	    // default provider; the removal is process-wide and the old value is never put back.
	    String key="javax.xml.transform.TransformerFactory";
	    Properties props=System.getProperties();
		props.remove(key);
		System.setProperties(props);

		Document descriptionDoc=new Document();
		TransformerFactory tFactory = TransformerFactory.newInstance();
		// The tree is also printed to System.out regardless of setLog, so a custom log still
		// leaves output on stdout.
		XMLOutputter outputter = new XMLOutputter("   ", true);
	    
        try
        {
	        StreamSource strmSrc = new StreamSource(this.xslMessagesDescriptionGenerator);
	    	JDOMResult jdRes = new JDOMResult();
	    	JDOMSource jdSrc=new JDOMSource(intermediateInputDoc);
	    	Transformer transformer = tFactory.newTransformer(strmSrc);
			log("transformation for description doc started");
	    	transformer.transform(jdSrc, jdRes);
	    	log("transformation for description doc done");
	    	
	    	descriptionDoc = jdRes.getDocument();
			outputter.output(descriptionDoc,System.out);
        }
        catch(IOException e)
        {
        	throw new Exception("ParallelConnectorMessagesSynthesizer: An error occured while writing the desccription file");
        }
        catch(TransformerConfigurationException e)
        {
        	throw new Exception("ParallelConnectorMessagesSynthesizer: An error occured with the configuration of the XSL transformer");
        }
        catch(TransformerException e)
        {
        	throw new Exception("ParallelConnectorMessagesSynthesizer: An error occured while doing the XSL transformation");
        }
        return descriptionDoc;
	}
	
	/* 
	 * This method is the main method for generating parallel connector messages. 
	 * it generates the description document from the intermediate document and
	 * then inserts the connector messages into the intermediate document
	 */
	public Document addParallelConnectorMessages(Document intermediateInputDoc) throws Exception
	{
		log("adding parallel connector messages started");
		XMLOutputter outputter = new XMLOutputter("   ", true);
		// each call starts from the document it is given
		scenarioElements.clear();
		scenarioDescElements.clear();
		scenarioTargetElements.clear();
		targetElementSequencesMap.clear();
		scenarioInstancesMap.clear();
		try
		{
			log("generating the description document started");
			this.descriptionDoc = generateDescriptionDocument(intermediateInputDoc);
			log("description document content: ");
			outputter.output(this.descriptionDoc,log);
			log("generating the description document done");
			// Order matters: scenarios and their instance lists must be collected before target
			// elements are looked up, and putMessages relies on both the scenario and scenarioDesc
			// vectors being filled.
			findScenarios(intermediateInputDoc.getRootElement());
			findScenarioDescElements(descriptionDoc.getRootElement());
			findScenarioTargetElements();
			
			log("putting messages using descrition doc started");
			// putMessages pairs the i-th <scenario> with the i-th <scenarioDesc>, so the transform
			// must emit one scenarioDesc per scenario in the same document order.
			putMessages(this.descriptionDoc);
			log("putting messages using descrition doc done");
			
		}
		catch (JDOMException e) 
		{
			e.printStackTrace();
			throw e;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			throw e;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		
		log("adding parallel connector messages done");
		return intermediateInputDoc;
		
	}
	
	/**
	 * This method reuturns the intermediete document with the added <message> elements 
	 * that synchronize the parallel blocks.
	 * 
	 * @param intermediateInputFile the path/name of the intermediete xml file to read
	 * @return the JDOMized document with the added message elements.
	 */
	public Document addParallelConnectorMessages(String intermediateInputFile) throws Exception
	{
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities while reading the input file
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try
		{
			this.intermediateInputDoc = builder.build(intermediateInputFile);
			this.intermediateInputDoc = addParallelConnectorMessages(intermediateInputDoc);
		}
		catch (JDOMException e) 
		{
			e.printStackTrace();
			throw e;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			throw e;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		
		return this.intermediateInputDoc;
	}
	
	private Element getScenarioElement(String scenarioName)
	{
		Element element = null;
		return element;
	}
	
	private Element getInstancesDescriptionScenarioElement(String scenarioName)
	{
		Element element = null;
		return element;
	}
	
	/*
	 * this method returns the block description element of the scenario description
	 * given the parallel block ID.
	 * this method will NOT work for the case where parallel path blocks can be nested.
	 */
	private Element getParaBlockInstancesDescriptionElement(String blockID,Element scenarioElement)
	{
		Element element = null;
		// Only direct children of the scenario description are searched, so a block nested inside
		// another block is never found.
		Object[] blocks = scenarioElement.getContent().toArray();
		
		Element block = null;
		
		for(int i=0;i<blocks.length;i++)
		{
			if(blocks[i] instanceof Element)// ignore comments, embedded spaces etc
			{
				block=(Element) blocks[i];
				// A block child without an id attribute makes getAttributeValue return null and
				// the trim call throws.
				if(block.getAttributeValue("id").trim().equals(blockID))
				{
					element=block;
					break;	
				}
			}
		}
		
		return element;
	}
	
	/*
	 * this method returns true if all the last instances of a parallel block wait on the 
	 * same single component instance.
	 * 
	 * @param blockID the id of the block element under consideration.	
	 * @return whether all the last own instances (sequences' last) are waiting for one unique
	 * next block component instance.
	 * 
	 */
	private boolean areBlockLastInstancesTheSame(String blockID, Element scenarioElement)
	{
		boolean answer = true;
		Element block = getParaBlockInstancesDescriptionElement(blockID,scenarioElement);
		
		if(block==null)
		{
			System.err.println("the element of block ID: " + blockID + " was not found.");
			return false;
		}
		
		Vector lastInstances = getInstances(blockID,scenarioElement,OWN_LAST_INSTANCES);
		String previousComponent = ""; // the last successor's previous component
		String currentComponent = "";
		String previousRole = ""; // the last successor's previous role
		String currentRole = "";
		Element instance = null;
		
		// With zero or one last instance the loop never compares anything, so the answer stays
		// true.
		for(int i=0;i<lastInstances.size() && answer;i++)
		{
			instance = (Element) lastInstances.elementAt(i);
			currentComponent = instance.getAttributeValue("component-name");
			currentRole = instance.getAttributeValue("component-role");
			if(i>0)
				answer = currentComponent.equals(previousComponent) && currentRole.equals(previousRole);
			previousComponent = currentComponent;
			previousRole = currentRole;
		}
		
		return answer;
	}
	/*
	 * this method assumes the blcok's last successor will only be a single <pathEnd>. therefore this function does 
	 * not traverse the sub graph after the par element to find if all the paths converge to a single end only
	 * this function only assumes that it has no conditional edges that may lead to multiple <pathEnd>s
	 */
	private boolean isNextBlockInstanceUnique(String blockID,Element scenarioElement)
	{
		boolean answer = true;
		Element block = getParaBlockInstancesDescriptionElement(blockID,scenarioElement);
		
		if(block==null)
		{
			System.err.println("the element of block ID: " + blockID + " was not found.");
			return false;
		}
		
		Vector nextInstances = getInstances(blockID,scenarioElement,NEXT_FIRST_INSTANCES);
		
		// Exactly one next-block instance counts as unique; zero instances also makes this false.
		answer = nextInstances.size()==1;
		
		return answer;
	}
	
	private Vector getInstances(String blockID,Element scenarioElement,String instanceType)
	{
		Vector result = new Vector();
		Element block = getParaBlockInstancesDescriptionElement(blockID,scenarioElement);
	
		if(block==null)
		{
			System.err.println("the element of block ID: " + blockID + " was not found.");
			return result;
		}
	
		// A block lacking the requested child element makes instances null and the next line
		// throws.
		Element instances = block.getChild(instanceType);
		Object[] instanceElements = instances.getChildren().toArray();
		
		for(int i=0;i<instanceElements.length;i++)
		{
			result.addElement(instanceElements[i]);
		}
		return result;
	}
	
	private String getInstanceID(String component, String role, Element scenarioElement)
	{
		String id= null;
		Vector scenarioInstances = (Vector) scenarioInstancesMap.get(scenarioElement);
		Element instance = null;
		
		// The loop keeps scanning after a match, so with duplicate component/role pairs the last
		// matching instance id wins.
		for(int i=0;i<scenarioInstances.size();i++)
		{
			instance = (Element) scenarioInstances.elementAt(i);
			
			if(instance.getAttributeValue("component").trim().equals(component))
				if(instance.getAttributeValue("role").trim().equals(role))
					id = instance.getAttributeValue("id");
		}
		
		if(id==null)
		{
			System.err.println("id not found for: "+component + " " + role);
			// A component/role pair with no matching instance fails the whole addition.
			throw new RuntimeException("ParallelConnectorMessagesSynthesizer: id not found for: " + component + " " + role);
		}
		
		return id;
	}
	
	private String getMessageID()
	{
		// Ids are unique only within this object; e.g. three messages give PM0, PM1, PM2, and a
		// second run on the same object continues from PM3.
		return "PM"+ (messageID++); 
	}
	
	private void putMessages(Document instanceDescriptionDoc)
	{

		Element scenarioElement = null;		
		Element scenarioDescElement = null;
		Element paraMessageElement = null; // the par block element
		Vector previousBlockLastInstances = null;
		Vector ownFirstInstances = null;
		Vector sequences = null;
		Element sender = null;
		Element receiver = null;
		String paraBlockID = null;
		String name = "PM_CONNECTOR";
		
		for(int scenario_ctr=0;scenario_ctr<scenarioElements.size();scenario_ctr++)
		{
			scenarioElement = (Element) scenarioElements.elementAt(scenario_ctr);
			scenarioDescElement = (Element)scenarioDescElements.elementAt(scenario_ctr);
			
			Vector targetElements = (Vector) scenarioTargetElements.get(scenarioElement);
	
			// Each scenario's target vector was created in findScenarios, so it is never null
			// here, only possibly empty.
			for(int targetElement_ctr=0;targetElement_ctr<targetElements.size();targetElement_ctr++)
			{
				paraMessageElement = (Element)targetElements.elementAt(targetElement_ctr);
				paraBlockID = paraMessageElement.getAttributeValue("para-block-id");
				previousBlockLastInstances = getInstances(paraBlockID,scenarioDescElement,PREVIOUS_LAST_INSTANCES);
				ownFirstInstances = getInstances(paraBlockID,scenarioDescElement,OWN_FIRST_INSTANCES);
				
				// Every last instance of the previous block sends to every first instance of this
				// block, so 2 senders and 3 receivers give up to 6 messages.
				for(int previousInstance_ctr=0;previousInstance_ctr<previousBlockLastInstances.size();previousInstance_ctr++)
				{
					sequences = (Vector) targetElementSequencesMap.get(paraMessageElement);
					sender = (Element) previousBlockLastInstances.elementAt(previousInstance_ctr);
					
					for(int ownInstance_ctr=0;ownInstance_ctr<ownFirstInstances.size();ownInstance_ctr++)
					{
						// The n-th own first instance is assumed to belong to the n-th <seq> of
						// the preceding <par>; fewer <seq> elements than first instances throws an
						// index error.
						Element sequenceElement  = (Element)sequences.elementAt(ownInstance_ctr);
						name = "PM_CONNECTOR";
						receiver = (Element) ownFirstInstances.elementAt(ownInstance_ctr);
						Element message = createConnectorMessage(name,sender,receiver,scenarioElement);
						if(message!=null)
							sequenceElement.getContent().add(0,message);
					}
				}
				
// inserting/ appending the messages of the own instances, towards the following block
				if(!areBlockLastInstancesTheSame(paraBlockID,scenarioDescElement)||
				   !isNextBlockInstanceUnique(paraBlockID,scenarioDescElement))
				{
					System.out.println("Detected a group message");
					Vector lastInstances = getInstances(paraBlockID,scenarioDescElement,OWN_LAST_INSTANCES);
					Vector nextInstances = getInstances(paraBlockID,scenarioDescElement,NEXT_FIRST_INSTANCES);
					sequences = (Vector) targetElementSequencesMap.get(paraMessageElement);
					for(int lastInstance_ctr=0;lastInstance_ctr<lastInstances.size();lastInstance_ctr++)
					{
						Element sequenceElement  = (Element)sequences.elementAt(lastInstance_ctr);
						sender = (Element)lastInstances.elementAt(lastInstance_ctr);
						for(int nextInstance_ctr=0;nextInstance_ctr<nextInstances.size();nextInstance_ctr++)
						{
							paraMessageElement.addContent(new Comment("a message was inserted in a <seq> element of the previous <par>"));
							name = "PM_CONNECTOR";
							receiver = (Element) nextInstances.elementAt(nextInstance_ctr);
							Element message = createConnectorMessage(name,sender,receiver,scenarioElement);
							if(message!=null)
								sequenceElement.addContent(message);
							}
					}
				}
				else
				{
					name = "PM_CONNECTOR";
					// Taking element 0 is valid only because the condition above guaranteed one
					// next instance and identical last instances; an empty last-instance list
					// would throw here.
					sender = (Element) getInstances(paraBlockID,scenarioDescElement,OWN_LAST_INSTANCES).elementAt(0);
					receiver = (Element) getInstances(paraBlockID,scenarioDescElement,NEXT_FIRST_INSTANCES).elementAt(0);
					Element message = createConnectorMessage(name,sender,receiver,scenarioElement);
					
					if(message!=null)
						paraMessageElement.addContent(message);
				}
			}
		}
	}
	
	private Element createConnectorMessage(String name, Element sender, Element receiver, Element scenarioElement)
	{
		String destinationID = getInstanceID(receiver.getAttributeValue("component-name"),receiver.getAttributeValue("component-role"),scenarioElement);
		String sourceID = getInstanceID(sender.getAttributeValue("component-name"),sender.getAttributeValue("component-role"),scenarioElement);
		
		// A message from an instance to itself is skipped by returning null; callers test for null
		// before inserting.
		if(sourceID.trim().equals(destinationID.trim()))
			return null;
		
		Element messageElement = new Element("message");
		messageElement.setAttribute("id",getMessageID());
		messageElement.setAttribute("name",name);
		messageElement.setAttribute("source-id",sourceID);
		messageElement.setAttribute("destination-id",destinationID);
		messageElement.setAttribute("is-task","false");
		messageElement.setAttribute("is-timer","false");
		messageElement.setAttribute("timer-property","");
		messageElement.setAttribute("last-ref","");
		messageElement.setAttribute("desc","");
		messageElement.setAttribute("para-label","");
		messageElement.setAttribute("is-connector","true");
		messageElement.setAttribute("connector-type","parallel");
				
		return messageElement;
	}
	
	private Vector findParElementSequences(Element parElement)
	{
		Vector sequenceElements = new Vector();
		List children = parElement.getChildren();
		Object[] childrenObjects = children.toArray();
		Element element = null;
		
		for(int i=0;i<childrenObjects.length;i++)
		{
			element=(Element) childrenObjects[i];
			
			if(element.getName().trim().equals("seq"))
				sequenceElements.addElement(element);
		}//end for i
		
		return sequenceElements;
	}

	/**
	 * This method is called after traversing to a scenario element
	 * it will find all the <paraMessageConnectors> elements.
	 * 
	 * @param parent
	 * @param targetElements
	 */
	private void findTargetElements(Element parent,Vector targetElements)
	{	
		List children = parent.getChildren(); // child elements
		Object[] childrenObjects = children.toArray();
		Element element = null;
		
		for(int i=0;i<childrenObjects.length;i++)
		{
			element=(Element) childrenObjects[i];
			
			if(element.getName().trim().equals("paraMessageConnectors"))
			{
				targetElements.addElement(element); // collecting the target element
				// The <par> is taken to be the sibling directly before <paraMessageConnectors>; if
				// the connector is the first child, index i-1 is -1 and an exception is thrown.
				Element parElement = ((Element) childrenObjects[i-1]);
				Vector targetElementSequences = findParElementSequences(parElement);
				this.targetElementSequencesMap.put(element,targetElementSequences);
			}
			else
				if(element.getChildren().size()>0)// if it is not a leaf
					findTargetElements(element,targetElements);
		}//end for i
	}
	
	private void findScenarioDescElements(Element parent)
	{
		List children = parent.getChildren(); // child elements
		Object[] childrenObjects = children.toArray();
		Element element = null;
		
		for(int i=0;i<childrenObjects.length;i++)
		{
			element=(Element) childrenObjects[i];
			
			if(element.getName().trim().equals("scenarioDesc"))
				this.scenarioDescElements.addElement(element);
			else
				if(element.getChildren().size()>0)// if it is not a leaf
					findScenarioDescElements(element);	
		}//end for i
	}
	
	private void findScenarioInstances(Element scenarioElement)
	{
		Vector instanceElements = new Vector();
		// A scenario without an <instances> child makes getChild return null and this line throw.
		List children = scenarioElement.getChild("instances").getChildren();
		Object[] childrenObjects = children.toArray();
		Element element = null;
		
		for(int i=0;i<childrenObjects.length;i++)
		{
			element=(Element) childrenObjects[i];
			
			if(element.getName().trim().equals("instance"))
				instanceElements.addElement(element);
		}//end for i
		this.scenarioInstancesMap.put(scenarioElement,instanceElements);
	}
	
	private void findScenarios(Element parent)
	{
		List children = parent.getChildren();// child elements
		Object[] childrenObjects = children.toArray();
		Element element = null;
		
		for(int i=0;i<childrenObjects.length;i++)
		{
			element=(Element) childrenObjects[i];
			
			if(element.getName().trim().equals("scenario"))
			{
				scenarioElements.addElement(element);
				// The map is keyed by the element itself, so lookups must use the same Element
				// objects stored in scenarioElements.
				scenarioTargetElements.put(element,new Vector());// initialize the array of target elements for this scenario
				findScenarioInstances(element);
			}
			else
				if(element.getChildren().size()>0)// if it is not a leaf
					findScenarios(element);
		}
	}
	
	private void findScenarioTargetElements()
	{
		Element scenarioElement = null;
		
		for(int i=0;i<scenarioElements.size();i++)
		{
			scenarioElement = (Element) scenarioElements.elementAt(i);
			
			findTargetElements(scenarioElement, (Vector) scenarioTargetElements.get(scenarioElement));
		}
	}
	
	/*
	 * use for unit testing
	 */
	public static void main(String[] args) throws Exception
	{
		String xslFile = "C:/coop03Summer/ucmexporter/UCMExporter/src/welneVio/ParallelConnectorMessagesSynthesizer.xsl";
		String intermediateFile = "C:/coop03Summer/Intermediate XML/UCMExporterIntermediate.xml";
		ParallelConnectorMessagesSynthesizer synth = new ParallelConnectorMessagesSynthesizer(xslFile);
		synth.setXslMessagesDescriptionGenerator(xslFile);
		synth.addParallelConnectorMessages(intermediateFile);
	}

	public Document getXmlMessagesDescriptionDoc() 
	{
		return xmlMessagesDescriptionDoc;
	}
	 
	public String getXmlMessagesDescriptionFile() 
	{
		return xmlMessagesDescriptionFile;
	}
 
	public String getXslMessagesDescriptionGenerator() 
	{
		return xslMessagesDescriptionGenerator;
	}
 
	public void setXmlMessagesDescriptionDoc(Document document) 
	{
		xmlMessagesDescriptionDoc = document;
	}

	public void setXmlMessagesDescriptionFile(String file) 
	{
		xmlMessagesDescriptionFile = file;
	}

	public void setXslMessagesDescriptionGenerator(String generatorFile) 
	{
		xslMessagesDescriptionGenerator = generatorFile;
	}


}
