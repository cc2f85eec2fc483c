/*
 * Drives the UCMExporter window through its fields and buttons as a user would, reading results
 * from the messages area and from the files written. Before each test the input field is set to
 * the example and the intermediate directory to a temporary folder; the window is disposed after
 * each test. For each generator a test fills in the stylesheet and output directory, fires the
 * output field's action event where needed to enable the Generate button, and clicks it. Error
 * cases are checked through messages shown in the window rather than through exceptions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window, created as its main creates it (it needs a display: Xvfb where there is none),
 * driven through its widgets and Generate buttons on the README's example.
 */
public class UCMExporterTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private UCMExporter window;
  private String out;

  @Before
  public void fillInTheInput() {
    // Fields are accessed directly, so the test must share the window's package.
    window = new UCMExporter();
    out = tmp.getRoot().getPath();
    // Made absolute so the window gets a full path, not one relative to the working directory.
    window.xmlFileTextField.setText(new File(UCMExporterAppTest.EXAMPLE).getAbsolutePath());
    window.xmlIntermediateFileDirectoryTextField.setText(out);
  }

  @After
  public void close() {
    window.dispose();
  }

  /**
   * Reads a file under the temporary output directory as UTF-8.
   */
  private String read(String file) throws Exception {
    return new String(Files.readAllBytes(new File(out, file).toPath()), "UTF-8");
  }

  /**
   * Each part is searched from just after the end of the previous match, so the parts must appear
   * in this order without overlapping: ["a","b"] is found in "ab" but not in "ba".
   */
  private static void assertInOrder(String text, String[] parts) {
    int at = 0;
    for (int i = 0; i < parts.length; i++) {
      int found = text.indexOf(parts[i], at);
      assertTrue(parts[i] + " in order in\n" + text, found >= 0);
      at = found + parts[i].length();
    }
  }

  /**
   * The split keeps trailing empty pieces, so n whole-line occurrences give n+1 pieces.
   */
  private static int count(String text, String line) {
    return text.split("\n" + line + "\n", -1).length - 1;
  }

  @Test
  public void xmiButtonWaitsForRealValues() {
    // A window with no input filled in: the first target tool and all three disabled Generate
    // buttons are its starting state.
    UCMExporter fresh = new UCMExporter();
    try {
      assertEquals("Rational Rose 98", fresh.xmiTargetToolsComboBox.getItemAt(0));
      assertFalse(fresh.xmiGenerateXMIButton.isEnabled());
      assertFalse(fresh.mscGenerateButton.isEnabled());
      assertFalse(fresh.ttcnGenerateButton.isEnabled());
    } finally {
      fresh.dispose();
    }

    // the XMI directory still holds its placeholder
    window.xmiOutputDirectoryTextField.postActionEvent();
    assertFalse(window.xmiGenerateXMIButton.isEnabled());

    window.xmiOutputDirectoryTextField.setText(out);
    window.xmiXslFileTextField.setText(UCMExporterAppTest.XMI_XSL);
    // With a real directory and stylesheet the same event enables the button.
    window.xmiOutputDirectoryTextField.postActionEvent();
    assertTrue(window.xmiGenerateXMIButton.isEnabled());
  }

  @Test
  public void xmiButtonExportsTheModelWithDiagrams() throws Exception {
    window.xmiOutputDirectoryTextField.setText(out);
    window.xmiXslFileTextField.setText(UCMExporterAppTest.XMI_XSL);
    window.xmiDoDiagramsRadioButton.doClick();
    window.xmiTargetToolsComboBox.setSelectedItem("Rational Rose 98");
    window.xmiGenerateXMIButton.doClick();

    assertTrue(window.messagesTextArea.getText(), window.messagesTextArea.getText().contains(
        "The XMI transformation was successfully completed. The path to the output file is: " + out + "/output.xmi"));
    org.w3c.dom.Document xmi = UCMExporterAppTest.parse(out + "/output.xmi");
    org.w3c.dom.NodeList interactions = xmi.getElementsByTagName("UML:Interaction");
    // One collaboration and interaction per scenario, in input order.
    assertEquals(2, xmi.getElementsByTagName("UML:Collaboration").getLength());
    assertEquals("Basic Call", ((org.w3c.dom.Element) interactions.item(0)).getAttribute("name"));
    assertEquals("Busy Line", ((org.w3c.dom.Element) interactions.item(1)).getAttribute("name"));
    assertEquals(10, ((org.w3c.dom.Element) interactions.item(0)).getElementsByTagName("UML:Message").getLength());
    assertEquals(6, ((org.w3c.dom.Element) interactions.item(1)).getElementsByTagName("UML:Message").getLength());

    org.w3c.dom.NodeList diagrams = xmi.getElementsByTagName("UML:Diagram");
    assertEquals(2, diagrams.getLength());
    // 4 lifelines and 10 messages in Basic Call, 3 and 6 in Busy Line
    assertEquals(14, ((org.w3c.dom.Element) diagrams.item(0)).getElementsByTagName("UML:DiagramElement").getLength());
    assertEquals(9, ((org.w3c.dom.Element) diagrams.item(1)).getElementsByTagName("UML:DiagramElement").getLength());
  }

  @Test
  public void mscButtonWritesAFilePerScenario() throws Exception {
    window.mscXslFileTextField.setText("bin/branonor/XSL/UCMExporterXML2MSC.xsl");
    window.mscOutputDirectoryTextField.setText(out + "/msc");
    // As with the XMI field, the action event enables the MSC button.
    window.mscOutputDirectoryTextField.postActionEvent();
    window.mscGenerateButton.doClick();

    assertTrue(window.messagesTextArea.getText().contains("Successfully generated MSC files"));
    // One file per scenario, named after it with spaces replaced by underscores.
    assertEquals("msc Busy_Line;\n"
        + "inst Environement_Env;\ninst Switch_Server;\ninst Phone_Caller;\n"
        + "Environement_Env: out offHook to Switch_Server;\nSwitch_Server: in offHook from Environement_Env;\n"
        + "Switch_Server: set busyTimer;\nSwitch_Server: timeout busyTimer;\n"
        + "Switch_Server: out play_busy_tone to Phone_Caller;\nPhone_Caller: in play_busy_tone from Switch_Server;\n"
        + "Phone_Caller: action 'play_busy_tone';\n"
        + "Phone_Caller: out hangUp to Environement_Env;\nEnvironement_Env: in hangUp from Phone_Caller;\n"
        + "endmsc;\n", read("msc/Busy_Line.msc"));
    assertInOrder(read("msc/Basic_Call.msc"), new String[] {"msc Basic_Call;", "Switch_Server: condition lineFree;",
        "par begin;", "Phone_Callee: action 'ring';", "\npar;\n", "Phone_Caller: action 'ringBack';", "par end;",
        "Switch_Server: action 'connect';", "endmsc;"});

    // With interleavings on, the second click rewrites the same file, the par becoming
    // alternatives.
    window.xmlYesToParaInterleavings.setSelected(true);
    window.mscGenerateButton.doClick();
    String interleaved = read("msc/Basic_Call.msc");
    assertTrue(interleaved.contains("alt begin;") && interleaved.contains("alt end;"));
    // The 35 interleavings of Basic Call are separated by 34 alt lines.
    assertEquals(34, count(interleaved, "alt;"));
    assertFalse(interleaved.contains("par begin;"));

    // A missing stylesheet is reported in the messages area.
    window.mscXslFileTextField.setText(out + "/missing.xsl");
    window.mscGenerateButton.doClick();
    assertTrue(window.messagesTextArea.getText().contains("An error occured with the MSC transformer configuration"));
  }

  @Test
  public void ttcnButtonWritesAModulePerScenario() throws Exception {
    window.ttcnXslFileTextField.setText("bin/priletec/XSL/UCMNavXML2TTCN.xsl");
    window.ttcnOutputDirectoryTextField.setText(out + "/ttcn");
    window.ttcnOutputDirectoryTextField.postActionEvent();
    window.ttcnGenerateButton.doClick();

    assertTrue(window.messagesTextArea.getText().contains("TTCN transformation completed."));
    assertInOrder(read("ttcn/Busy_Line.ttcn"), new String[] {"module Busy_Line {", "port MsgPort p;",
        "timer busyTimer;", "testcase Busy_Line() runs on Tester {", "p.send(\"offHook\");",
        "// checkLine (Switch:Server)", "busyTimer.start;", "busyTimer.timeout;", "p.receive(\"hangUp\");",
        "setverdict(pass);", "control {", "execute(Busy_Line());"});
    String basic = read("ttcn/Basic_Call.ttcn");
    assertInOrder(basic, new String[] {"p.send(\"offHook\");", "// condition lineFree", "interleave {",
        "[] {", "// ring (Phone:Callee)", "[] {", "// ringBack (Phone:Caller)", "// connect (Switch:Server)",
        "p.receive(\"talking\");", "setverdict(pass);"});
    // Basic Call declares no timers, unlike Busy Line.
    assertFalse(basic.contains("timer"));

    // An input file that is not XML makes parsing fail, reported in the messages area.
    File notXml = tmp.newFile("notXml.xml");
    Files.write(notXml.toPath(), "not XML".getBytes("UTF-8"));
    window.xmlFileTextField.setText(notXml.getPath());
    window.ttcnGenerateButton.doClick();
    assertTrue(window.messagesTextArea.getText().contains("An error occured while parsing the input XML file"));
  }
}
