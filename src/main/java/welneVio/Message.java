/*
 * Holds one message of a sequence: its name, sender and receiver, an id, and markers for
 * connector, task, timer and parallel-block label. The constructor sets the flags to false and the
 * three markers to "" but leaves id null. A message therefore fails isValid until setId gives it a
 * non-empty id. In MessageSynthesizer, ids come from generateMessageID as "M" plus a counter.
 */
package welneVio;

public class Message {

	private String id;
	private String name;
	private String sender;
	private String receiver;
	private boolean isConnector;
	private boolean isTask;
	private String timerProperty;
	private String parallelismLabel;
	/**
	 * MessageSynthesizer sets "simple" on connectors and leaves other messages at "".
	 */
	private String connectorType;
	

	public Message(String name, String sender, String receiver) {
		super();
		this.name = name;
		this.sender = sender;
		this.receiver = receiver;
		isConnector = false;
		isTask = false;
		timerProperty = "";
		parallelismLabel = "";
		connectorType = "";
	}
	
	public String toString()
	{
		// A null name, sender or receiver prints as "null" instead of throwing.
		return new StringBuffer(String.valueOf(name)).append(" from: ").append(sender).append(" to: ").append(receiver).toString();
	}
	
	/**
	 * Empty strings are rejected but whitespace-only ones pass. For example, new
	 * Message("a","b","c") stays invalid until setId("M1").
	 */
	public boolean isValid()
	{
		return (
				name != null 
				&& sender != null 
				&& receiver != null
				&& id != null
				&& !id.equals("")
				&& !name.equals("") 
				&& !sender.equals("")
				&& !receiver.equals(""));
	}
	
	
	public boolean isTimer()
	{
		// Values like "set" or " set " count as timers and "" or "  " does not. A null set through
		// setTimerProperty throws here.
		return !timerProperty.trim().equals("");
	}

	public String getName() {
		return name;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getSender() {
		return sender;
	}

	public void setName(String string) {
		name = string;
	}

	public void setReceiver(String string) {
		receiver = string;
	}

	public void setSender(String string) {
		sender = string;
	}

	public boolean isConnector() {
		return isConnector;
	}

	public void setIsConnector(boolean bool) {
		isConnector = bool;
	}

	public boolean isTask() {
		return isTask;
	}

	public void setTask(boolean b) {
		isTask = b;
	}

	public String getTimerProperty() {
		return timerProperty;
	}

	public void setTimerProperty(String string) {
		timerProperty = string;
	}

	public String getId() {
		return id;
	}

	public void setId(String string) {
		id = string;
	}

	public String getParallelismLabel() {
		return parallelismLabel;
	}

	public void setParallelismLabel(String string) {
		parallelismLabel = string;
	}

	public String getConnectorType() {
		return connectorType;
	}

	public void setConnectorType(String string) {
		connectorType = string;
	}
}
