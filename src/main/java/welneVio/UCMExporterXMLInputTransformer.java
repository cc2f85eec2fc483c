package welneVio;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;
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

/**
 * UCMExporterXMLInputTransformer short documentation <br>
 * 
 * The UCMExporterXMLInputTransformer does the parsing and transformation of the
 * input XML file to a suitable structure for the UCMExporter.
 * 
 * The transformation produces an internal representation of the UCM model. Note
 * that only the subset of the possible cases of use map definitions constraints,
 * resposibilities order, allocation static and runtime related information) are
 * transformed. This subset is what is further used by the latter stages of
 * processing and this justifies that all information is not transformed. At the
 * end of the parsing, missing information is synthesized and incorporated to the
 * internal representation.
 * 
 * The resulting intermediary DOM is further transformed by other stages.
 * 
 */
public class UCMExporterXMLInputTransformer extends SAXHandler {

	private Document intermediateXmlDoc; // Document containing the output DOM
											// tree (i.e. the result of the
											// transformation

	private boolean synthesizeParInterleavings;

	private String connectMessagesCustomizationXsl;

	private MessageSynthesizer messageSynthesizer;

	private Stack parentsStack; // A Stack containing the current parent
								// elements of the elements being added (i.e. the
								// elements that were started and not ended
	/*
	 * Interactions related information
	 */
	private HashMap scenarioInstancesElements; // A HashMap containing the
												// instances Elements
												// (instances element) of each
												// scenario
	private HashMap scenarioInstanceMaps; // Map<Scenario,Map<InstanceID,
											// InstanceElement>>
	private Element currentScenarioElement; // the scenario element whose
											// underlying elements are currently
											// being processed

	private Vector modelComponents;
	private Element modelComponentsElement;

	private HashMap scenarioInstanceIDs; // Map<String:InstanceName,
											// InstanceID> (new instanceID)

	/*
	 * Some input XML file don't contain information that is essential for the
	 * intermediate representation. In such cases, the last valid for component
	 * and role names is used
	 */
	private OutputStreamWriter log;
	private String previousComponentName;
	private String previousRoleName;
	private Element previousElement;
	private int interactionID;
	private int messageID;
	private int classID;
	private int classifierID;
	private int objectID;
	private int instanceCtr;
	private int componentCtr;
	private int paraBlockCtr;
	// For Environment related information

	private String environmentInstanceName = "Environment";
	private String environmentRoleName = "Env";
	private String environmentComponentName = "Environement";
	private String environmentInstanceID = "Env";

	/**
	 * Constructor of UCMExporterXMLInputtransformer
	 */

	public UCMExporterXMLInputTransformer() {

		log = new OutputStreamWriter(System.out);
		log("instance created");

		startNewModel();
	}

	private void startNewModel() {
		// A fresh Document per model means intermediateXmlDoc is reset when a scenarios start tag
		// arrives. It is returned by transform only after all stages have run.
		intermediateXmlDoc = new Document();

		scenarioInstanceMaps = new HashMap();
		messageSynthesizer = new MessageSynthesizer(environmentInstanceID);

		modelComponents = new Vector();

		parentsStack = new Stack();

		interactionID = 0;
		messageID = 0;
		classID = 0;
		classifierID = 0;
		objectID = 0;

		startNewScenario();
	}

	private void startNewScenario() {
		scenarioInstanceIDs = new HashMap();
		scenarioInstancesElements = new HashMap();

		// The environment name is pre-mapped to its ID for every scenario, so a do element whose
		// owner name matches it creates no instance element.
		scenarioInstanceIDs.put(environmentInstanceName, environmentInstanceID);
		previousComponentName = "";
		previousRoleName = "";

		// A new synthesizer per scenario restarts its sequence and block state. The one created in
		// startNewModel is replaced at once by this call.
		messageSynthesizer = new MessageSynthesizer(environmentInstanceID);
	}

	private void log(String event) {

		try {
			this.log.write("->UCMExporterXMLInputTransformer: " + event);
			this.log.write("\n");
			this.log.flush();

		} catch (IOException e) {
			System.err
					.println("UCMExporterXMLInputTransformer: Error while writing to the log");
			e.printStackTrace();
		}
	}

	/**
	 * Set new log stream
	 * 
	 * @param log
	 *            is the log OutputStreamWriter 
	 */
	public void setLog(OutputStreamWriter log) {
		this.log = log;
	}

	/**
	 * @param xmlFile
	 * @param outputXMLFileName
	 * @throws Exception
	 */
	public Document transform(String xmlFile, String outputXMLFileName)
			throws Exception {
		log("starting transformation of xmlFile: " + xmlFile + " to output: "
				+ outputXMLFileName);

		// This initial document is replaced by builder.build. It stays empty only if the build
		// throws.
		Document xmlDoc = new Document();
		SAXBuilder builder = new SAXBuilder();
		XMLOutputter outputter = new XMLOutputter("   ", true);

		// This handler receives the SAX events replayed from the parsed tree, which rebuilds it
		// into intermediateXmlDoc.
		SAXOutputter saxOutputter = new SAXOutputter(this);

		try {
			// Parsing the input xmlFile
			xmlDoc = builder.build(xmlFile);
			log("building xmlFile done");

			log("parsing and handling events started");
			saxOutputter.output(xmlDoc);

			log("parsing and handling events done");
			log("result of parsing and events handling: ");
			outputter.output(intermediateXmlDoc, this.log);
			log("End of result of parsing and events handling. ");
			// Generate the parallel connecting messages
			log("generating parallel block connector messages started ");
			// The stages run in a fixed order: connector messages, then context names, then
			// optional customization, then optional interleavings. Each stage consumes the
			// document the previous one produced.
			generateParallelBlockConnectorMessages();
			log("generating parallel block connector messages done");

			log("result of generating parallel block connector messages:");
			outputter.output(intermediateXmlDoc, this.log);
			log("End of result of generating parallel block connector messages.");

			// Generate the names of the parallel connecting messages based on
			// their context
			generateConnectorMessageNamesFromContext();

			// Perform customization of connector messages if requested
			if (this.connectMessagesCustomizationXsl != null
					&& this.connectMessagesCustomizationXsl.trim().length() > 0) {
				log("customization requested");

				ConnectorMessagesCustomizer customizer = new ConnectorMessagesCustomizer();

				intermediateXmlDoc = customizer.customize(intermediateXmlDoc,
						this.connectMessagesCustomizationXsl);
				log("customization completed");

				log("result of customization: ");
				outputter.output(intermediateXmlDoc, this.log);
				log("End of result of customization. ");
			}

			// Generate all possible interleavings of parallel messages sequences
			if (synthesizeParInterleavings) {
				log("parallel interleavings requested");

				generateParallelInterleavings();

				log("parallel interleavings completed");
				log("results of parallel interleavings:");
				outputter.output(intermediateXmlDoc, this.log);
				log("End of results of parallel interleavings.");
			}

			log("xmlFile transfomed");

			// The output file is written only after every stage has succeeded.
			FileOutputStream out = new FileOutputStream(outputXMLFileName);
			try {
				outputter.output(intermediateXmlDoc, out);
				out.flush();
			} finally {
				out.close();
			}

			log("intermediaryXmlDoc stored in file: " + outputXMLFileName);
		} catch (JDOMException e) {
			String errorMessage = "A fatal error occured while building the xml file. Please verify that the xml file exists and is valid. "
					+ "The xml file tried was:" + xmlFile;
			errorMessage += "\nAnother reason could be that the input file is not conform to the DTD or the DTD used is not reachable (usually not in same directory)";
			System.err.println(errorMessage);
			log(errorMessage);
			e.printStackTrace();

			throw new Exception(errorMessage);
		} catch (FileNotFoundException e) {
			String errorMessage = "Cannot find the xml file: " + xmlFile;
			System.err.println(errorMessage);
			log(errorMessage);
			e.printStackTrace();

			throw new Exception(errorMessage);
		} catch (IOException e) {
			String errorMessage = "A fatal error occured while outputting results to file: "
					+ outputXMLFileName;
			System.err.println(errorMessage);
			log(errorMessage);
			e.printStackTrace();

			throw new Exception(errorMessage);
		}

		log("transfomarion compled");

		return this.intermediateXmlDoc;

	}

	private void generateParallelBlockConnectorMessages() throws Exception {

		ParallelConnectorMessagesSynthesizer synthesizer = new ParallelConnectorMessagesSynthesizer(
				ParallelConnectorMessagesSynthesizer.xslFile);

		intermediateXmlDoc = synthesizer
				.addParallelConnectorMessages(intermediateXmlDoc);

	}

	private void generateConnectorMessageNamesFromContext() {

		ConnectorMessagesContextNameGenerator gen = new ConnectorMessagesContextNameGenerator();
		try {
			// Failures here and in generateParallelInterleavings are printed only. The document
			// from the previous stage is kept and processing continues.
			intermediateXmlDoc = gen
					.generateNamesFromContext(
							intermediateXmlDoc,
							ConnectorMessagesContextNameGenerator.DEFAULT_XSL_FILE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void generateParallelInterleavings() {

		ParallelInterleavingsSynthesizer synthesizer = new ParallelInterleavingsSynthesizer();
		try {
			intermediateXmlDoc = synthesizer
					.generateInterleavings(intermediateXmlDoc);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	private void setCurrentParent(Element parent) {
		parentsStack.push(parent);
	}

	private Element getCurrentParent() {
		// Throws EmptyStackException if no scenarios element has been started. Every handler
		// therefore assumes the scenarios element is the document root.
		return ((Element) parentsStack.peek());
	}

	private void updateCurrentParent() {
		parentsStack.pop();
	}

	private Element getCurrentElement(String name, Attributes attributes) {
		Element element = new Element(name);

		setElementAttributes(element, attributes);

		return element;
	}

	private void handleStartScenarios(Element scenariosElement) {

		// Initializations for model
		startNewModel();
		// Create the model components container element
		modelComponentsElement = new Element("components");
		scenariosElement.addContent(modelComponentsElement);

		// Root the intermediaryDoc at the scenarios Element
		intermediateXmlDoc.setRootElement(scenariosElement);

		// Set the scenarios Element as the current parent.
		// All subsequent elements will be added to the scenarios Element.
		setCurrentParent(scenariosElement);
	}

	private void handleStartGroup(Element groupElement) {
		// Use the intermediaryDoc root element
		intermediateXmlDoc.getRootElement().addContent(groupElement);
		setCurrentParent(groupElement);
	}

	private void handleStartScenario(Element scenarioElement) {
		// Initializations for the scenario
		this.startNewScenario();

		this.currentScenarioElement = scenarioElement;

		// Create the scenario instances map and put it into the
		// scenarioInstanceMaps
		HashMap currentScenarioInstances = new HashMap();
		scenarioInstanceMaps.put(currentScenarioElement,
				currentScenarioInstances);

		// Add scenario element to the parent
		Element parent = this.getCurrentParent();
		parent.addContent(scenarioElement);

		// Create the instances container element and add it to the scenario
		Element instancesElement = new Element("instances");
		scenarioElement.addContent(instancesElement);
		scenarioInstancesElements.put(currentScenarioElement, instancesElement);

		// Set this scenario as the current parent
		setCurrentParent(scenarioElement);
	}

	private void handleStartSequence(Element seqElement) {
		Element parent = this.getCurrentParent();
		parent.addContent(seqElement);

		// The parent is still the enclosing element here, because the seq is pushed only at the
		// end. isInPar is therefore true exactly when the seq sits directly inside a par.
		boolean isInPar = this.getCurrentParent().getName().equals("par");

		String paraLabel = messageSynthesizer.startSequenceBlock(isInPar);

		seqElement.setAttribute("para-label", paraLabel);

		setCurrentParent(seqElement);
	}

	private void handleStartDo(Element doElement) {

		Element parent = getCurrentParent();
		// Create Instance and Component if new
		this.detectNewComponentOrInstance(doElement);

		// Fill in missing component and role names on the do element
		if (doElement.getAttributeValue("component-name") == null
				|| doElement.getAttributeValue("component-name").trim().equals(
						"")) {
			doElement
					.setAttribute("component-name",
							handleMissingComponentName(doElement));
		}
		if (doElement.getAttributeValue("component-role") == null
				|| doElement.getAttributeValue("component-role").trim().equals(
						"")) {
			doElement
					.setAttribute("component-role", handleMissingRoleName(doElement));
		}
		
		// The do element is attached only after the missing names are filled in, so the output
		// always carries component-name and component-role. Any messages are added after it, as
		// later children of the same parent.
		parent.addContent(doElement);

		// Create Message if do has message
		this.detectMessages(doElement);
	}

	private void handleStartPar(Element parElement) {
		Element parent = this.getCurrentParent();
		parent.addContent(parElement);

		// From this point getCurrentParent returns the par itself. The sibling scan below uses the
		// local 'parent', which is the enclosing element.
		setCurrentParent(parElement);

		// Check if a para block is to be started or a new sequence
		Object[] children = parent.getChildren().toArray();

		String previousElementName = "";
		Element child = null;
		// The loop stops at parElement, so previousElementName ends up as the name of the element
		// just before the par, "" if there is none. A par that follows another one comes right
		// after that par's paraMessageConnectors (see handleEndPar).
		for (int i = 0; i < children.length; i++) {
			child = (Element) children[i];

			if (child.equals(parElement)) {
				break;
			}

			previousElementName = child.getName();
		}

		boolean isFollowingAnotherPar = previousElementName.equals("paraMessageConnectors");

		this.messageSynthesizer.startParallelBlock(isFollowingAnotherPar);
	}

	private void handleStartCondition(Element conditionElement) {
		conditionElement.setAttribute("instance", this.messageSynthesizer
				.getPreviousInstanceID());

		Element parent = this.getCurrentParent();
		parent.addContent(conditionElement);
	}

	/**
	 * Concrete implementation of startElement for the SAXHandler used to transform the input xml file to intermediate DOM
	 * @param uri
	 * @param localName
	 * @param elementName
	 * @param attributes
	 * @throws SAXException
	 * 
	 */
	public void startElement(String uri, String localName, String elementName,
			Attributes attributes) throws SAXException {
		// The SAX events come from a SAXOutputter replaying a JDOM tree, so the qualified name is
		// matched here while the new element takes the local name. For unprefixed input the two
		// are the same.
		elementName = elementName.trim();

		// create a new element of the current type
		Element startedElement = getCurrentElement(localName, attributes);

		// Scenarios root element
		if (elementName.equals("scenarios")) {
			handleStartScenarios(startedElement);
		} else // Group element
		if (elementName.equals("group")) {
			handleStartGroup(startedElement);
		} else // Scenario element
		if (elementName.equals("scenario")) {
			handleStartScenario(startedElement);
		} else // seq element
		if (elementName.equals("seq")) {
			handleStartSequence(startedElement);
		} else // do element
		if (elementName.equals("do")) {
			handleStartDo(startedElement);
		} else // par element
		if (elementName.equals("par")) {
			handleStartPar(startedElement);
		} else // condition element
		if (elementName.equals("condition")) {
			handleStartCondition(startedElement);
		} else { // other element that don't need any special handling
			Element parent = this.getCurrentParent();
			parent.addContent(startedElement);
		}

	}

	private boolean checkElementName(Element element, String name) {

		return (element.getName().trim().equals(name));

	}

	private String getOwnerComponentName(Element doElement) {
		if (!checkElementName(doElement, "do")) {
			System.err.println("Expecting a do element for Component Name");
			System.exit(-1);
		}
		String componentName = "";
		componentName = doElement.getAttributeValue("component-name");
		// Unlike handleStartDo, an all-blank name is not treated as missing here, because only
		// null or length 0 triggers the replacement.
		if (componentName == null || componentName.length() == 0) {
			/**
			 * missing component name is replaced
			 */
			componentName = this.handleMissingComponentName(doElement);
		}
		// The remembered name is what a later timer event inherits, so every owner lookup updates
		// it.
		previousComponentName = componentName;
		return componentName;
	}

	private String getOwnerRoleName(Element doElement) {
		if (!checkElementName(doElement, "do")) {
			System.err.println("Expecting a do element for Role Name");
			System.exit(-1);
		}
		String roleName = "";

		roleName = doElement.getAttributeValue("component-role");

		if (roleName == null || roleName.length() == 0) {
			/**
			 * missing role name is replaced
			 */
			roleName = this.handleMissingRoleName(doElement);
		}

		previousRoleName = roleName;
		return roleName;
	}

	private String handleMissingRoleName(Element doElement) {
		String replacement = "";
		// This requires the do element to have a type attribute. Without one, trim is called on
		// null and throws.
		String messageType = doElement.getAttributeValue("type").trim();

		// Missing role name inherited except for those who are environment
		// related
		if (messageType.equals("Timer_Set") || messageType.equals("Timer_Reset")
				|| messageType.equals("Timeout")) {
			replacement = previousRoleName;
		} else {
			replacement = environmentRoleName;
		}
		return replacement;
	}

	private String handleMissingComponentName(Element doElement) {
		String replacement = "";
		String messageType = doElement.getAttributeValue("type").trim();

		// Missing component name inherited except for those who are
		// environment related
		if (messageType.equals("Timer_Set") || messageType.equals("Timer_Reset")
				|| messageType.equals("Timeout")) {
			replacement = previousComponentName;
		} else {
			replacement = environmentComponentName;
		}
		return replacement;
	}

	private String getOwnerInstanceName(Element doElement) {

		// The instance key is "component:role", for example "Phone:Caller".
		// removeSpecialCharacters later turns ':' into '_' only for the name attribute, not for
		// this key.
		return getOwnerComponentName(doElement) + ":"
				+ getOwnerRoleName(doElement);
	}
	
	private String getOwnerInstanceID(Element doElement) {
		
		// This returns null when the owner instance has not been registered in the current
		// scenario.
		return (String)this.scenarioInstanceIDs.get(getOwnerInstanceName(doElement));
	}

	private void detectMessages(Element doElement) {

		String messageType = doElement.getAttributeValue("type");
		String messageName = doElement.getAttributeValue("name");

	
		// Nameless do elements share the placeholder name, so the synthesizer still receives a
		// non-null name.
		if (messageName == null) {
			messageName = "NO_NAME";
			
		}

		String currentInstanceID = getOwnerInstanceID(doElement);

		Vector messageGroup = messageSynthesizer.getMessageGroup(messageName,
				currentInstanceID, messageType);
		
		Message msg = null;
		// Null and invalid entries in the group are skipped quietly. Valid ones are attached to
		// the current parent in group order.
		for (int i = 0; i < messageGroup.size(); ++i) {
			msg = (Message) messageGroup.elementAt(i);
			if (msg != null && msg.isValid()) {
				this.addMessage(msg);
			}

		}

	}

	private boolean isComponentAlreadyDetected(Element doElement) {
		boolean found = false;

		Element comp = null;
		for (int i = 0; i < modelComponents.size() && !found; ++i) {
			comp = (Element) modelComponents.elementAt(i);
			found = comp.getAttributeValue("name").trim().equals(
					getOwnerComponentName(doElement).trim());
		}

		return found;

	}

	private boolean isScenarioInstanceAlreadyDetected(Element doElement) {

		HashMap scenarioInstances = (HashMap) this.scenarioInstanceMaps
				.get(currentScenarioElement);
		// Each getOwner* call also overwrites previousComponentName and previousRoleName as a side
		// effect. The instance counts as known if its ID is in the scenario map, or if its name or
		// ID is already in scenarioInstanceIDs.
		if (scenarioInstances.containsKey(getOwnerInstanceID(doElement))
				|| scenarioInstanceIDs.containsKey(getOwnerInstanceName(doElement)) 
				|| scenarioInstanceIDs.containsValue(getOwnerInstanceID(doElement))) {
			return true;
		}
		return false;
	}

	private void detectNewComponentOrInstance(Element doElement) {

		if (!isScenarioInstanceAlreadyDetected(doElement)) {
			addInstance(doElement);
		}
		if (!isComponentAlreadyDetected(doElement)) {
			addComponent(doElement);
		}

	}

	/**
	 * The counters are pre-incremented, so IDs start at C1 and I1. Neither is reset by
	 * startNewModel, so IDs stay unique across scenarios for the life of this instance.
	 */
	private String generateComponentID() {
		return "C" + (++componentCtr);
	}

	private String generateInstanceID() {
		return "I" + (++instanceCtr);
	}

	private void printElementInfo(String uri, String localName, String elementName, Attributes attributes) {
		System.out.println("\nStart of element: " + elementName + " arg0: "
				+ uri + " arg1: " + localName);
		System.out.println("The number of attributes is :"
				+ attributes.getLength());
		for (int i = 0; i < attributes.getLength(); ++i) {
			System.out.println("Attribute " + i + " Qname:"
					+ attributes.getQName(i) + " value:"
					+ attributes.getValue(attributes.getQName(i)));
		}
	}

	private void setElementAttributes(Element element, Attributes attributes) {
		for (int i = 0; i < attributes.getLength(); ++i) {
			element.setAttribute(attributes.getQName(i), attributes
					.getValue(attributes.getQName(i)));
		}

	}

	// Replaces characters not allowed in names by '_'
	private String removeSpecialCharacters(String text) {
		String result = text;
		// For example, "Phone:Caller (A)" becomes "Phone_Caller__A_".
		char[] forbidden = { ' ', ':', '-', '+', '(',')' };

		for (int i = 0; i < forbidden.length; ++i) {
			result = result.replace(forbidden[i], '_');
		}

		return result;
	}

	private void addInstance(Element doElement) {

		HashMap scenarioInstances = (HashMap) scenarioInstanceMaps
				.get(currentScenarioElement);

		// Create instance element and set attributes
		Element instanceElement = new Element("instance");
		String instanceID = generateInstanceID();
		// Only the name attribute is sanitized. The component and role attributes keep their raw
		// values.
		String name = removeSpecialCharacters(getOwnerInstanceName(doElement));

		String component = getOwnerComponentName(doElement);
		String role = getOwnerRoleName(doElement);

		instanceElement.setAttribute("id", instanceID);
		instanceElement.setAttribute("name", name);
		instanceElement.setAttribute("component", component);
		instanceElement.setAttribute("role", role);
		instanceElement.setAttribute("desc", "");

		// The map is keyed by the generated ID. addMessage looks up instances by the sender and
		// receiver IDs that MessageSynthesizer reports.
		scenarioInstances.put(instanceID, instanceElement);
		scenarioInstanceIDs.put(getOwnerInstanceName(doElement), instanceID);
		
		this.log("added instance: " + getOwnerInstanceName(doElement));
	}

	/*
	 * Creates a component element and adds it the current modelcomponents
	 * vector. modelComponentsElement is a handler pointed to the
	 * modelComponentsElement current one
	 */
	private void addComponent(Element doElement) {
		// Create component element and set attributes
		Element componentElement = new Element("component");
		String name = getOwnerComponentName(doElement);
		String id = generateComponentID();

		componentElement.setAttribute("name", name);
		componentElement.setAttribute("id", id);

		// Components are only collected here. They are attached to the components element when
		// scenarios ends, in detection order.
		modelComponents.addElement(componentElement);
		
		this.log("added component: " + getOwnerComponentName(doElement));
	}

	/*
	 * From a valid Message object, creates a message element and adds it to
	 * the current parent
	 */
	private void addMessage(Message msg) {
		HashMap scenarioInstances = (HashMap) scenarioInstanceMaps
				.get(currentScenarioElement);

		// Get the instance elements of sender and receiver
		Element senderInstance = (Element) scenarioInstances.get(msg
				.getSender());
		Element receiverInstance = (Element) scenarioInstances.get(msg
				.getReceiver());

		// If both instances are found, create a message and attach it to the current parent
		if (senderInstance != null && receiverInstance != null) {
			// Create the message element
			Element messageElement = new Element("message");

			String id = msg.getId();
			String name = removeSpecialCharacters(msg.getName());
			String sourceID = senderInstance.getAttributeValue("id");
			String destinationID = receiverInstance.getAttributeValue("id");
			String isTask = new Boolean(msg.isTask()).toString();
			String isTimer = new Boolean(msg.isTimer()).toString();
			String timerProperty = msg.getTimerProperty();
			String lastRef = "";
			String desc = "";

			String paraLabel = msg.getParallelismLabel();

			String isConnector = new Boolean(msg.isConnector()).toString();

			String connectorType = msg.getConnectorType();

			messageElement.setAttribute("id", id);
			messageElement.setAttribute("name", name);
			messageElement.setAttribute("source-id", sourceID);
			messageElement.setAttribute("destination-id", destinationID);
			messageElement.setAttribute("is-task", isTask);
			messageElement.setAttribute("is-timer", isTimer);
			messageElement.setAttribute("timer-property", timerProperty);
			messageElement.setAttribute("last-ref", lastRef);
			messageElement.setAttribute("desc", desc);
			messageElement.setAttribute("para-label", paraLabel);
			messageElement.setAttribute("is-connector", isConnector);
			messageElement.setAttribute("connector-type", connectorType);

			// Add the message to the current parent
			this.getCurrentParent().addContent(messageElement);
		} else {

			String errorMessage = "A valid message could not be mapped to interaction objects."
					+ msg;
			System.err.println(errorMessage);

		}
	}

	private void putModelComponents() {
		this.log("Putting components ");
		for (int i = 0; i < modelComponents.size(); i++) {
			Element componentElement = (Element) modelComponents.elementAt(i);

			if (componentElement != null) {
				modelComponentsElement.addContent(componentElement);
			} else {
				System.err.println("Can't put an NULL component at position "
						+ i);
			}
		}
		this.log("Putting components done");

	}

	private void putScenarioInstances() {
		// Put the instance elements into the instances element of the current scenario
		HashMap scenarioInstances = (HashMap) this.scenarioInstanceMaps
				.get(this.currentScenarioElement);
		
		// Both null cases are only reported. Execution continues and fails with a
		// NullPointerException just below.
		if (scenarioInstances == null) {
			System.err.println("scenarioInstances is null");
		}

		Element scenarioInstancesElement = (Element) this.scenarioInstancesElements
				.get(currentScenarioElement);

		if (scenarioInstancesElement == null) {
			System.err.println("scenarioInstancesElement is null");
		}

		// HashMap values have no defined order, so the order of instance children in the output is
		// unspecified.
		Collection instancesSet = scenarioInstances.values();

		Object[] instances = new Object[instancesSet.size()];
		instancesSet.toArray(instances);

		String msg = "";
		for (int i = 0; i < instances.length; ++i) {
			scenarioInstancesElement.addContent((Element) instances[i]);
			msg="put instance: "+(((Element) instances[i]).getAttributeValue("name"))+"\n";
			this.log(msg);
		}
		this.log("Putting instances done");
	}

	private void handleEndScenarios() {

		putModelComponents();
		// Popping scenarios empties the stack. Any later start element would then fail in
		// getCurrentParent.
		updateCurrentParent();

	}

	private void handleEndGroup() {
		updateCurrentParent();

	}

	private void handleEndScenario() {
		putScenarioInstances();

		updateCurrentParent();
	}

	private void handleEndSequence() {
		messageSynthesizer.endSequenceBlock();

		updateCurrentParent();

	}

	private void handleEndPar() {

		// The par is popped before its connector element is created, so paraMessageConnectors
		// becomes the next sibling of the par, not its child.
		updateCurrentParent();

		messageSynthesizer.endParallelBlock();

		// Add the paraMessageConnectors to the current parent
		Element paraMessageConnectors = new Element("paraMessageConnectors");

		// Post-increment numbers the connector blocks 0, 1, 2 in end-tag order. paraBlockCtr is
		// never reset in startNewModel, so the numbering continues across models parsed by the
		// same instance.
		paraMessageConnectors.setAttribute("para-block-id", "" + paraBlockCtr++);

		this.getCurrentParent().addContent(paraMessageConnectors);
		
	}

	/**
	 * Concrete implementation of endElement for the SAXHandler used to transform the input xml file to intermediate DOM
	 * @param uri
	 * @param localName
	 * @param elementName
	 * @throws SAXException
	 * 
	 */
	public void endElement(String uri, String localName, String elementName)
			throws SAXException {
		elementName = elementName.trim();

		if (elementName.equals("scenarios")) {
			handleEndScenarios();
		} else if (elementName.equals("group")) {
			handleEndGroup();
		} else if (elementName.equals("scenario")) {
			handleEndScenario();
		} else if (elementName.equals("seq")) {
			handleEndSequence();
		} else if (elementName.equals("par")) {
			handleEndPar();
		}
	}

	private String getCurrentSequenceID() {
		return messageSynthesizer.getCurrentSequenceID();
	}

	private String getCurrentParallelBlockID() {
		return messageSynthesizer.getCurrentParallelBlockID();
	}

	/**
	 * 
	 * Main method used for the standalone execution of UCMExporterXMLInputTransformer
	 * 
	 */
	public static void main(String[] args) {
		String xmlFile = "C:/coop03Summer/Sample Test Suite/BCBusy.xml";
		String outputXmlFile = "C:/coop03Summer/intermediate XML/BCBusyintermediate.xml";

		UCMExporterXMLInputTransformer transformer = new UCMExporterXMLInputTransformer();

		try {
			Document outDoc = transformer.transform(xmlFile, outputXmlFile);

			
			// transform has already written this file. Writing it again here overwrites it with
			// the same document.
			FileOutputStream out = new FileOutputStream(outputXmlFile);
			XMLOutputter outputter = new XMLOutputter("   ", true);
			outputter.output(outDoc, out);
		} catch (Exception e) {
			System.err.println(e);
			e.printStackTrace();
		}

	}

	/**
	 * Set if the parallel interleavings must be synthesized
	 * @param synthesize True if interleavings must be generated
	 */
	public void setSynthesizeParInterleavings(boolean synthesize) {

		this.synthesizeParInterleavings = synthesize;

	}

	/**
	 * @return Returns the connectMessagesCustomizationXsl.
	 */
	public String getConnectMessagesCustomizationXsl() {
		return connectMessagesCustomizationXsl;
	}

	/**
	 * @param connectMessagesCustomizationXsl The connectMessagesCustomizationXsl to set.
	 * If null, no transformation will be done
	 */
	public void setConnectMessagesCustomizationXsl(
			String connectMessagesCustomizationXsl) {
		this.connectMessagesCustomizationXsl = connectMessagesCustomizationXsl;
	}

}
