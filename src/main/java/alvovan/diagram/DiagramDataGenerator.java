package alvovan.diagram;

/*
 * An object that implements this interface can add diagram related
 *  information to the xmi document
 */
public interface DiagramDataGenerator
{
 /**
  * The Rose generator reads only attributes[0], as the owner id of the diagram, so callers must
  * pass at least one element.
  */
 public void addInteraction(String interactionName, String [] attributes);

 public void addObject(String objectName, String interactionName);
 
 public void addMessage(String messageName, String from, String to,
                         String inInteraction, String [] attributes);
}
