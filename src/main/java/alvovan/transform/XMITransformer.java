/*
 * Holds the input, stylesheet and output paths and chains the two stages. The XSL stage writes the
 * output file, and the diagram stage reads that file back and overwrites it with diagram data
 * added.
 */
package alvovan.transform;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class XMITransformer
{
  private String xmlFile;
  private String xslFile;
  private String xmiFile;
  private OutputStreamWriter log = new OutputStreamWriter(System.out);
  private static final String DEFAULT_XSL = "";

  public XMITransformer(String inputFile, String transformFile, String outputFile)
  {
    xmlFile = inputFile;
    xslFile = transformFile;
    xmiFile = outputFile;
  }

  private void log(String s)
  {
    try 
    {
      log.write("-> " + s);
      log.write("\n");
      log.flush();
    }
    catch(IOException e) {
      System.err.println("Error while writing to the log");
      e.printStackTrace();
    }
  }
  
  public void setLog(OutputStreamWriter stream) 
  {
    log = stream;
  }

  public void simpleModelTransform()
    throws Exception
  {
    XMISimpleXSLModelGenerator modelGen = new XMISimpleXSLModelGenerator();
    modelGen.transform(xmlFile, xslFile, xmiFile);
  }


  public void graphicsModelTransform(String targetTool)
    throws Exception
  {
    // Must run first, because the diagram stage parses xmiFile as written here.
    simpleModelTransform();
    XMIDiagramModelGenerator diagramModelGen = new XMIDiagramModelGenerator();
    diagramModelGen.transform(xmiFile, targetTool);
  }

}
