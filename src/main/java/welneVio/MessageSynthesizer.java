package welneVio;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

/**
 * Turns a stream of do elements and sequence/parallel block start and end calls into groups of
 * Messages. A connector message is inserted whenever the active instance changes.
 */
public class MessageSynthesizer
{

	private OutputStreamWriter log;

	String previousInstanceID;
	String previousType;
	Message previousMessage;
	String environmentID;
	// messages waiting to be prepended to the next message group
	Vector pendingMessages;
	//this counte is only used to generate ids
	private int messageCtr = 0;
	String currentParaBlockID;
	String previousParaBlockID;
	String currentSequenceID;
	String parallelismLabel;
	// instance id that was current when each parallel block was started
	// the first do of each sequence of the block takes it as its previous instance
	// (see the isFirstDoOfSequence flag)
	HashMap parallelBlockPreviousInstanceID;
	HashMap previousElementOfParallelBlock = new HashMap();
	//holds the current hierarchy of parallel blocks. This is used to go up or down
	// when starting new parallel blocks 
	// it is a stack of all the parallel blocks that have been started and not completed
	// e.g, p1 p1.p4 p1.p4.p2 
	private Stack parallelBlocks;
	// set when a parallel block is started; a parallel block started next is then nested
	// in the current sequence instead of being a sibling of the previous block
	boolean isFirstNestedParaBlock = false;
	// set when a parallel block ends; no connector is created for the next do
	boolean isFirstDoAfterParallelBlock = false;
	
	// set when a sequence is started inside a parallel block; its first do takes
	// the instance that was current when the parallel block started as previous instance
	boolean isFirstDoOfSequence = false;
	private String previousElement = "";
	// keeps for each parallel block the next id to use for each of its sequences
	// it is a map of string ids mapped to integer couners
	private HashMap parallelBlockNextSequenceID = new HashMap();
	// this field remember the mapping for parallelBlock->sequenceWhereItIsIncluded
	private HashMap paraBlockParentSequenceID = new HashMap();
	// remembers each sequence block whether it was declared in a parallel block ot not,
	// that is, seuqnece inside a parallel block, or simple sequence block
	private HashMap isSequenceInPar = new HashMap();
	// remembers each parallel block whether it follows another parallel block or not
	private HashMap isParBlockFollowingAnotherParBlock = new HashMap();
	
	public MessageSynthesizer(String environmentID) {
		super();
		log = new OutputStreamWriter(System.out);
		// The first do is compared against the environment instance, so it gets a connector from
		// the environment when the instances differ.
		previousInstanceID = environmentID;
		this.environmentID = environmentID;
		previousType = "";
		previousMessage = new Message("", "", "");
		pendingMessages = new Vector();
		currentParaBlockID = "";
		previousParaBlockID = "";
		currentSequenceID = "";
		parallelBlocks = new Stack();
		// Bottom entry "" keeps peek from failing outside any parallel block; at top level
		// getCurrentParallelBlockID returns "".
		parallelBlocks.push("");
		parallelismLabel = "";
		parallelBlockPreviousInstanceID = new HashMap();
	}
	private void log(String event)
	{
		try {
			log.write(new StringBuffer("-> ").append(event).toString());
			log.write("\n");
			log.flush();
		} catch (IOException e) {
			System.err.println("Error while writing to the log");
			e.printStackTrace();
		}
	}

	public void setLog(OutputStreamWriter log) {
		this.log = log;
	}
	
	private Vector usePendingMessages(Vector currentMessages)
	{
		// Pending messages come first. The pending list is emptied each time it is used.
		Vector all = combineVectors(pendingMessages, currentMessages);
		pendingMessages.clear();
		return all;
	}

	private String getConnectorMsgName()
	{
		return "CONNECTOR_MSG";
	}
	private Vector detectConnectors(String messageName, String currentInstanceID, String messageType)
	{
		Vector connectors = new Vector();
		boolean handleConnector = true;
		//if one of the following cases hold, then an additional connector should not be created
		handleConnector = handleConnector && !this.isFirstDoAfterParallelBlock;
		//nor for the first do of a sequence in a parallel block that follows another parallel block
		handleConnector = handleConnector && 
		(
			!this.isFirstDoOfSequence 
			|| 
			!(
				((Boolean)isSequenceInPar.get(this.getCurrentSequenceID())).booleanValue()
				&& 
				((Boolean)isParBlockFollowingAnotherParBlock.get(this.getCurrentParallelBlockID())).booleanValue()
			 )
		);
		if(handleConnector)
		{
			// Only currentInstanceID is trimmed; previousInstanceID is compared as stored.
			if(!currentInstanceID.trim().equals(previousInstanceID))
			{
				
				Message connector = new Message(getConnectorMsgName(), previousInstanceID, currentInstanceID);
				connector.setId(generateMessageID());
				connector.setIsConnector(true);
				connector.setConnectorType("simple");
				connector.setParallelismLabel(getParaLabel());
				connectors.addElement(connector);
			}
		}
		return connectors;
	}
	
	private Vector detectMainMessages(String messageName, String currentInstanceID, String messageType )
	{
		Message mainMessage = new Message("","", "");
		Vector mainMessages = new Vector();
		String sender = "";
		String receiver = ""; 
		boolean isConnector = false;
		messageType = messageType.trim();
		boolean handleConnectors = true;
		// when the intial instance comes, the first element following it
		// may be another instance, so a message defauttly connecting the initial instance with the element 
		// can be communicated
		if(previousType.equals("Start"))
		{
			sender = previousInstanceID;
			receiver = currentInstanceID;
			// get the name of the message connected to the start point
			messageName = previousMessage.getName(); 
			mainMessage = new Message(messageName, sender, receiver);
			mainMessage.setId(generateMessageID());
			mainMessage.setParallelismLabel(getParaLabel());
			mainMessages.addElement(mainMessage);
			handleConnectors= false;
		}
		else if(messageType.equals("Resp"))
		{
			sender = previousInstanceID;
			receiver = currentInstanceID;
			// A response becomes a task on the current instance: sender and receiver are both the
			// current instance.
			mainMessage = new Message(messageName, receiver, receiver);
			mainMessage.setId(generateMessageID());
			mainMessage.setParallelismLabel(getParaLabel());
			mainMessage.setTask(true);
			mainMessages.addElement(mainMessage);
			
		}
		else if(messageType.equals("Start"))
		{
			// A start message has empty ends, so isValid is false for it. It mainly carries the
			// name used by the next do.
			receiver = "";
			sender = "";
			mainMessage = new Message(messageName, sender, receiver);
			mainMessage.setId(generateMessageID());
			mainMessage.setParallelismLabel(getParaLabel());
			mainMessages.addElement(mainMessage);
			handleConnectors= false;
		}else if(messageType.equals("End_Point"))
		{
			sender = previousInstanceID;
			receiver = currentInstanceID;
			mainMessage = new Message(messageName, sender, receiver);
			mainMessage.setId(generateMessageID());
			mainMessage.setParallelismLabel(getParaLabel());
			mainMessages.addElement(mainMessage);
			handleConnectors= false;
		
		}else if(messageType.equals("WP_Enter"))
		{
			receiver = currentInstanceID;
			sender = previousInstanceID;
			mainMessage = new Message(messageName, sender, receiver);
			mainMessage.setId(generateMessageID());
			mainMessage.setParallelismLabel(getParaLabel());
			mainMessages.addElement(mainMessage);
		
		}else if(messageType.equals("WP_Leave"))
		{

		}else if(messageType.equals("Trigger_End"))
		{
			// Trigger_End runs in the reverse direction, from the current instance back to the
			// previous one.
			sender = currentInstanceID;
			receiver = previousInstanceID;
			mainMessage = new Message(messageName, sender, receiver);
			mainMessage.setId(generateMessageID());
			mainMessage.setParallelismLabel(getParaLabel());
			mainMessages.addElement(mainMessage);
		
		}	
		else if(messageType.equals("Timer_Set"))
		{
			handleConnectors = true;
			receiver = currentInstanceID;
			sender = currentInstanceID;
			mainMessage = new Message(messageName, sender, receiver);
			mainMessage.setId(generateMessageID());
			mainMessage.setTimerProperty("set");
			mainMessage.setParallelismLabel(getParaLabel());
			mainMessages.addElement(mainMessage);
		
		}
		else if(messageType.equals("Timer_Reset"))
		{
			handleConnectors = true;
			sender = currentInstanceID;
			receiver = previousInstanceID;
			mainMessage = new Message(messageName, sender, receiver);
			mainMessage.setId(generateMessageID());
			mainMessage.setTimerProperty("reset");
			mainMessage.setParallelismLabel(getParaLabel());
			mainMessages.addElement(mainMessage);
		
		}
		else if(messageType.equals("Timeout"))
		{
			handleConnectors = true;
			receiver = currentInstanceID;
			sender = currentInstanceID;
			mainMessage = new Message(messageName, sender, receiver);
			mainMessage.setId(generateMessageID());
			mainMessage.setTimerProperty("timeout");
			mainMessage.setParallelismLabel(getParaLabel());
			mainMessages.addElement(mainMessage);

		}
		else if(messageType.equals("Connect_Start"))
		{

		}else if(messageType.equals("Connect_End"))
		{
		
		}
		// This is overwritten for every type. WP_Leave, Connect_Start, Connect_End and unknown
		// types leave an empty Message here while still producing connectors.
		previousMessage = mainMessage;
		Vector connectors = new Vector();
		if(handleConnectors)
		{
			 connectors = detectConnectors(messageName, currentInstanceID, messageType);
		}
		// Connectors precede the main message of the same group.
		mainMessages = combineVectors(connectors, mainMessages);
		// These flags only apply to the first do after a sequence start or a block end.
		isFirstDoOfSequence = false;
		isFirstDoAfterParallelBlock = false;
		previousElement = "do";
		
		previousInstanceID = currentInstanceID;
		return mainMessages;
	}
	
	
	/**
	 * Builds a new vector holding first's elements, then last's. Neither input is modified.
	 */
	private Vector combineVectors(Vector first, Vector last )
	{
		Vector all = new Vector();
		for(int i=0; i < first.size(); i++)
		{
			all.addElement(first.elementAt(i));
		}
		for(int i=0; i < last.size(); i++)
		{
			all.addElement(last.elementAt(i));
		}
		return all;
	}
	
	
	/**
	 * Inside a block, sequences are numbered per block from 1, e.g. block "p1.s2.p1" with counter
	 * 3 yields "p1.s2.p1.s3" and the counter becomes 4. The block is the innermost one that has
	 * been started and not ended, "" outside any block.
	 */
	public String startSequenceBlock(boolean isInPar)
	{
		currentParaBlockID = getCurrentParallelBlockID();
		//only inside a parallel block
		if(!currentParaBlockID.equals(""))
		{
			Integer nextSequenceID = (Integer)parallelBlockNextSequenceID.get(currentParaBlockID);
			if(nextSequenceID==null)
			{				
				System.err.println(new StringBuffer("next sequence id is null, for parallelBlock:").append(currentParaBlockID).toString());
				// A block without a counter ends the whole JVM rather than throwing.
				System.exit(-1);
			}
			int id = nextSequenceID.intValue();
			isFirstDoOfSequence = true;
			currentSequenceID = new StringBuffer(currentParaBlockID).append(".s").append(id).toString();

			parallelismLabel = currentSequenceID;
			//update the next id to be used for the parallel block that conains the sequnce
			parallelBlockNextSequenceID.put(currentParaBlockID, new Integer(++id));
		}
		// Outside a block this records the flag under the unchanged currentSequenceID, possibly
		// "".
		isSequenceInPar.put(currentSequenceID, new Boolean(isInPar));
		
		return parallelismLabel;
	}
	
	public void endSequenceBlock()
	{
		 
		this.isFirstDoOfSequence = false;
		currentSequenceID = "";
		parallelismLabel = "";
		previousElement = "seq";
		
	}
	
	
	/**
	 * The first block ever is "p1". A block started before the previous one ended, or in another
	 * sequence than the previous one, is nested in the current sequence, e.g. "p1.s2" gives
	 * "p1.s2.p1". Otherwise the id follows the previous sibling, e.g. "p1.s2.p1" gives "p1.s2.p2"
	 * and "p1" gives "p2".
	 */
	public void startParallelBlock( boolean isFollowingAnotherPar)
	{
		String paraBlockID = "";
		
		if(this.previousParaBlockID.equals(""))
			paraBlockID = "p1";

		else if(this.isFirstNestedParaBlock
			|| !currentSequenceID.equals(paraBlockParentSequenceID.get(previousParaBlockID)))
		{
			paraBlockID = new StringBuffer(currentSequenceID).append(".p1").toString();
		}
		else
		{
			// deduce a new id from the last sibling, already popped by endParallelBlock
			
			String siblingID = previousParaBlockID;
			//position of the last sibling in the list of children of the parent
			int siblingPosition = Integer.valueOf(siblingID.substring(siblingID.lastIndexOf(".")+1+1)).intValue();
			
			//means it is a top level para block
			if(siblingID.indexOf(".")==-1)
			{
					paraBlockID =  new StringBuffer("p").append((siblingPosition+1)).toString();

			}
			else
			{
				paraBlockID = new StringBuffer(siblingID.substring(0, siblingID.lastIndexOf(".p"))).append(".p").append((siblingPosition+1)).toString();
			}
		}
		
		
		currentParaBlockID = paraBlockID;
		this.parallelBlockNextSequenceID.put(paraBlockID,new Integer(1));
		// Every sequence of this block starts its first do from this instance (see
		// getMessageGroup).
		this.parallelBlockPreviousInstanceID.put(paraBlockID, previousInstanceID);
		this.paraBlockParentSequenceID.put(paraBlockID, currentSequenceID);
		this.parallelBlocks.push(this.currentParaBlockID);
		this.isParBlockFollowingAnotherParBlock.put(this.currentParaBlockID, new Boolean(isFollowingAnotherPar));
		// Stays true until endParallelBlock, so the next block started before then is nested.
		isFirstNestedParaBlock = true;
		previousParaBlockID = currentParaBlockID;
	}
	
	
	public void endParallelBlock()
	{
		
		isFirstNestedParaBlock = false;

		//the next do is the first one after the parallel block
		this.isFirstDoAfterParallelBlock = true;
		
		// The ended block, the top of the stack of para blocks, becomes the sibling for the next
		// startParallelBlock.
		previousParaBlockID = (String)parallelBlocks.pop();
		
		// The label and the current sequence go back to the sequence that contained the block, ""
		// if it was started outside any sequence.
		parallelismLabel = (String)paraBlockParentSequenceID.get(previousParaBlockID);
		currentSequenceID = parallelismLabel;
		previousElement = "par";

	}

	// A method for transforming message description.
	public Vector getMessageGroup(
		String messageName,
		String currentInstanceID,
		String messageType)
	{
		
		// Any null or blank argument terminates the JVM via System.exit(-1) instead of throwing.
		if( 
			 messageName == null 
			|| currentInstanceID == null
			|| messageType == null
			|| messageName.trim().equals("")
			|| currentInstanceID.trim().equals("")
			|| messageType.trim().equals(""))
		{
			System.err.println("Invalid arguments in getSDMessage");
			System.exit(-1);
		}
		
		if(isFirstDoOfSequence)
		{
			// Each sequence of a block connects from the instance that was current when the block
			// started, not from the end of the previous sequence.
			String currentParaBlockID = (String)parallelBlocks.peek();
			String effectivePreviousInstanceID = (String)parallelBlockPreviousInstanceID.get(currentParaBlockID);
			previousInstanceID = effectivePreviousInstanceID;
		}
		Vector messages = detectMainMessages(messageName, currentInstanceID, messageType);
		
		
		previousInstanceID = currentInstanceID;
		// Stored untrimmed; detectMainMessages compares it against "Start" exactly.
		previousType = messageType;
		Vector finalResult = usePendingMessages(messages);
		
		return finalResult;
	}
	
	
	
	
	
	/**
	 * Ids run M1, M2, ... per synthesizer, shared by main messages and connectors.
	 */
	private String generateMessageID()
	{
		
		return 
		new StringBuffer("M").append(++messageCtr).toString();
		
	}
	
	
	
	public String getPreviousInstanceID() {
		return previousInstanceID;
	}

	private void setPreviousInstanceID(String string) {
		previousInstanceID = string;
	}

	public String getEnvironmentID() {
		return environmentID;
	}

	public void setEnvironmentID(String string) {
		environmentID = string;
	}

	public String getCurrentSequenceID() {
		return this.currentSequenceID;
	}

	public String getCurrentParallelBlockID() {
		return (String)parallelBlocks.peek();
	}
	
	
	private String getParaLabel()
	{
		return parallelismLabel;
	}
}
