/*
 * Tests that UCMExporterApp.transformInputXML turns a scenario export into a JDOM document whose
 * seqs carry message connectors, para-labels and, on request, interleavings, and that generateXMI
 * turns that intermediate file into XMI through a stylesheet. The static helpers walk the JDOM
 * tree recursively, find scenarios and instance ids by name, and check a connector's attributes,
 * so each test reads as a list of expected connectors. Every transformation writes its
 * intermediate output into a JUnit temporary folder. The console test replaces System.in with
 * scripted answers and puts the real stream back in a finally block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import alvovan.UCM2XMI;

/**
 * The facade's jobs: the intermediate XML document with its stages, and the XMI export, also
 * through the console prompt of UCM2XMI.
 */
public class UCMExporterAppTest {
  /**
   * Relative to the working directory, so the tests must be run from the project root.
   */
  static final String EXAMPLE = "src/test/resources/example.xml";
  /**
   * Looked up in the bin tree relative to the working directory, so the stylesheets must be
   * present there when the tests run.
   */
  static final String XMI_XSL = "bin/alvovan/XSL/UCMExporterXML2XMI.xsl";

  /**
   * JUnit creates a fresh folder before each test and deletes it afterwards, so files written by
   * one test are never seen by another.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * JUnit builds a new test instance per test method, so each test gets its own app.
   */
  private final UCMExporterApp app = new UCMExporterApp();

  /**
   * Each call passes a new, empty temporary file as the intermediate output path and returns the
   * document the app builds, so callers inspect the tree directly.
   */
  private Document transform(String input, String customizerXsl, boolean interleavings) throws Exception {
    return app.transformInputXML(input, tmp.newFile().getPath(), customizerXsl, interleavings);
  }

  /** An export of one scenario with one seq, as a file. */
  private String scenarioFile(String name, String seq) throws Exception {
    // The name is used both for the file and the scenario's name attribute; it sits inside single
    // quotes, so it must not contain one.
    File input = tmp.newFile(name + ".xml");
    // One group g wrapping one scenario; seq is inserted as raw markup so it can hold do and par
    // elements.
    Files.write(input.toPath(), ("<scenarios><group name='g'><scenario name='" + name + "'><seq>" + seq
        + "</seq></scenario></group></scenarios>").getBytes("UTF-8"));
    return input.getPath();
  }

  /**
   * Depth-first pre-order over element children: each match is added before the matches inside it,
   * so the list follows document order and never includes parent itself.
   */
  static List descendants(Element parent, String name) {
    List found = new ArrayList();
    for (Iterator i = parent.getChildren().iterator(); i.hasNext();) {
      Element child = (Element) i.next();
      if (child.getName().equals(name)) {
        found.add(child);
      }
      found.addAll(descendants(child, name));
    }
    return found;
  }

  /**
   * Returns the first scenario in document order with that name; an AssertionError names the
   * missing scenario so the test fails with a readable message.
   */
  static Element scenario(Document doc, String name) {
    for (Iterator i = descendants(doc.getRootElement(), "scenario").iterator(); i.hasNext();) {
      Element scenario = (Element) i.next();
      if (scenario.getAttributeValue("name").equals(name)) {
        return scenario;
      }
    }
    throw new AssertionError("no scenario " + name);
  }

  /**
   * Only direct children of the scenario's instances element are searched; the returned id is what
   * connectors use in source-id and destination-id.
   */
  static String instanceId(Element scenario, String name) {
    for (Iterator i = scenario.getChild("instances").getChildren().iterator(); i.hasNext();) {
      Element instance = (Element) i.next();
      if (instance.getAttributeValue("name").equals(name)) {
        return instance.getAttributeValue("id");
      }
    }
    throw new AssertionError("no instance " + name);
  }

  /**
   * A negative index counts from the end, so with 5 children -1 gives index 4; only element
   * children count, not text.
   */
  static Element child(Element parent, int index) {
    List children = parent.getChildren();
    return (Element) children.get(index < 0 ? children.size() + index : index);
  }

  static void assertConnector(Element message, String type, String name, String source, String destination) {
    assertEquals("message", message.getName());
    assertEquals(type, message.getAttributeValue("connector-type"));
    assertEquals(name, message.getAttributeValue("name"));
    assertEquals(source, message.getAttributeValue("source-id"));
    assertEquals(destination, message.getAttributeValue("destination-id"));
  }

  /**
   * Each id is followed by one space, e.g. "m1 m2 ", so two lists compare equal only if they hold
   * the same ids in the same order.
   */
  static String ids(List messages) {
    StringBuffer ids = new StringBuffer();
    for (Iterator i = messages.iterator(); i.hasNext();) {
      ids.append(((Element) i.next()).getAttributeValue("id")).append(' ');
    }
    return ids.toString();
  }

  /**
   * Parsed with DOM rather than JDOM; the default factory is not namespace-aware, so
   * getElementsByTagName matches prefixed names such as UML:Message as written.
   */
  static org.w3c.dom.Document parse(String file) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
  }

  @Test
  public void connectorsLeadIntoEachSeqAndOutToTheNextInstance() throws Exception {
    Element basic = scenario(transform(EXAMPLE, "", false), "Basic Call");
    String server = instanceId(basic, "Switch_Server");
    String callee = instanceId(basic, "Phone_Callee");
    String caller = instanceId(basic, "Phone_Caller");
    // The first par inside the scenario's top-level seq, and its first two seqs.
    Element par = basic.getChild("seq").getChild("par");
    Element first = (Element) par.getChildren("seq").get(0);
    Element second = (Element) par.getChildren("seq").get(1);

    // the par follows a do: a simple connector leads from it into each seq, after the seq's do
    assertEquals("do", child(first, 0).getName());
    // Index 1 because index 0 is the seq's do; both simple connectors start at the switch server,
    // where the flow stood before the par.
    assertConnector(child(first, 1), "simple", "ring", server, callee);
    assertConnector(child(second, 1), "simple", "ringBack", server, caller);
    // the seqs end on different instances: each seq gets its own connector to the next one
    assertConnector(child(first, -1), "parallel", "connect", callee, server);
    assertConnector(child(second, -1), "parallel", "connect", caller, server);
    // Empty because every seq ends with its own connector.
    assertTrue(basic.getChild("seq").getChild("paraMessageConnectors").getChildren().isEmpty());
    // With interleavings off no interleavings element is added.
    assertNull(par.getChild("interleavings"));
  }

  @Test
  public void seqsEndingOnOneInstanceShareOneConnectorAfterThePar() throws Exception {
    // Both seqs end on B (b in the first, d in the second), so the par needs a single connector
    // from B to A, named after e, kept in paraMessageConnectors.
    String input = scenarioFile("Join", "<do name='go' type='Start' component-name='' component-role=''/>"
        + "<do name='a' type='Resp' component-name='A' component-role='r'/>"
        + "<par><seq><do name='b' type='Resp' component-name='B' component-role='r'/></seq>"
        + "<seq><do name='c' type='Resp' component-name='C' component-role='r'/>"
        + "<do name='d' type='Resp' component-name='B' component-role='r'/></seq></par>"
        + "<do name='e' type='Resp' component-name='A' component-role='r'/>");
    Element join = scenario(transform(input, "", false), "Join");
    String a = instanceId(join, "A_r");
    String b = instanceId(join, "B_r");

    List connectors = join.getChild("seq").getChild("paraMessageConnectors").getChildren();
    assertEquals(1, connectors.size());
    assertConnector((Element) connectors.get(0), "parallel", "e", b, a);
    Element second = (Element) join.getChild("seq").getChild("par").getChildren("seq").get(1);
    // The second seq starts on C, so a simple connector named c leads from A, the instance before
    // the par, into it.
    assertConnector(child(second, 1), "simple", "c", a, instanceId(join, "C_r"));
    // The seq ends on its do d: its outgoing connector is the shared one.
    assertEquals("d", child(second, -1).getAttributeValue("name"));
  }

  @Test
  public void parsFollowingAParTakeConnectorsFromItsSeqsAndBlocksAreNumberedByNesting() throws Exception {
    Document doc = transform("src/test/resources/pars.xml", "", false);
    Element siblings = scenario(doc, "Siblings");
    String a = instanceId(siblings, "A_r");
    List pars = siblings.getChild("seq").getChildren("par");
    // First seq of the second par, whose first children are the connectors coming from the first
    // par.
    Element firstOfSecond = (Element) ((Element) pars.get(1)).getChildren("seq").get(0);
    // the second par follows the first: connectors from the last instance of each seq of the
    // first lead into its seqs, and no simple connector
    assertConnector(child(firstOfSecond, 0), "parallel", "d", instanceId(siblings, "C_r"), instanceId(siblings, "D_r"));
    assertConnector(child(firstOfSecond, 1), "parallel", "d", instanceId(siblings, "B_r"), instanceId(siblings, "D_r"));
    assertEquals("do", child(firstOfSecond, 2).getName());
    assertEquals(3, firstOfSecond.getChildren("message").size());
    assertConnector(child((Element) ((Element) pars.get(0)).getChildren("seq").get(0), 1), "simple", "b", a,
        instanceId(siblings, "B_r"));
    // the second top-level seq goes on from the instance where the first one ended
    Element end = ((Element) siblings.getChildren("seq").get(1)).getChild("message");
    assertEquals(a, end.getAttributeValue("source-id"));
    assertEquals(instanceId(siblings, "Environement_Env"), end.getAttributeValue("destination-id"));

    // Labels come in document order; top-level seqs have an empty label, and a nested seq prefixes
    // its parent's label, so p1.s1.p2.s1 is seq 1 of the second par inside seq p1.s1.
    assertEquals("[, p1.s1, p1.s2, p2.s1, p2.s2, p3.s1, p3.s2, ]", labels(siblings));
    assertEquals("[, p1.s1, p1.s1.p1.s1, p1.s1.p1.s2, p1.s1.p2.s1, p1.s1.p2.s2, p1.s2, p1.s2.p1.s1, p1.s2.p1.s2]", labels(scenario(doc, "Nested")));
  }

  /**
   * An absent attribute would print as null, so each empty entry in the result is a seq whose
   * para-label is the empty string.
   */
  static String labels(Element scenario) {
    List labels = new ArrayList();
    for (Iterator i = descendants(scenario, "seq").iterator(); i.hasNext();) {
      labels.add(((Element) i.next()).getAttributeValue("para-label"));
    }
    return labels.toString();
  }

  @Test
  public void connectorsAreNamedAfterTheResponsibilityTheyLeadInto() throws Exception {
    Document doc = transform(EXAMPLE, "", false);
    // No message may keep a placeholder connector name.
    for (Iterator i = descendants(doc.getRootElement(), "message").iterator(); i.hasNext();) {
      String name = ((Element) i.next()).getAttributeValue("name");
      assertFalse(name.equals("CONNECTOR_MSG") || name.equals("PM_CONNECTOR"));
    }
    List busyLine = scenario(doc, "Busy Line").getChild("seq").getChildren();
    // The simple connector must be named after the element just before it, with spaces and hyphens
    // turned into underscores: play busy-tone becomes play_busy_tone; the test stops at the first
    // one found.
    for (int i = 0; i < busyLine.size(); i++) {
      Element message = (Element) busyLine.get(i);
      if ("simple".equals(message.getAttributeValue("connector-type"))) {
        assertEquals("play busy-tone", ((Element) busyLine.get(i - 1)).getAttributeValue("name"));
        assertEquals("play_busy_tone", message.getAttributeValue("name"));
        return;
      }
    }
    fail("no simple connector in Busy Line");
  }

  @Test
  public void customizerStylesheetIsApplied() throws Exception {
    Element par = scenario(transform(EXAMPLE, "src/test/resources/customizer.xsl", false), "Basic Call")
        .getChild("seq").getChild("par");
    // With the customizer applied, the first seq's connector, named ring without it, is expected
    // to be sync_ring.
    assertEquals("sync_ring", child((Element) par.getChildren("seq").get(0), 1).getAttributeValue("name"));
  }

  @Test
  public void interleavingsMergeTheSeqsInEveryOrderKeepingEachSeqsOwn() throws Exception {
    Element par = scenario(transform(EXAMPLE, "", true), "Basic Call").getChild("seq").getChild("par");
    String first = ids(((Element) par.getChildren("seq").get(0)).getChildren("message"));
    String second = ids(((Element) par.getChildren("seq").get(1)).getChildren("message"));
    List interleavings = par.getChild("interleavings").getChildren("interleaving");
    // seqs of 4 and 3 messages: 7!/(4!3!) orders
    assertEquals(35, interleavings.size());
    Set distinct = new HashSet();
    for (Iterator i = interleavings.iterator(); i.hasNext();) {
      List messages = ((Element) i.next()).getChildren("message");
      assertEquals(7, messages.size());
      String order = ids(messages);
      distinct.add(order);
      StringBuffer ofFirst = new StringBuffer();
      StringBuffer ofSecond = new StringBuffer();
      // Splits each interleaving back by id into the two seqs; equality with the original id
      // strings shows each seq's own order is kept.
      for (int m = 0; m < 7; m++) {
        String id = ((Element) messages.get(m)).getAttributeValue("id") + " ";
        (first.contains(id) ? ofFirst : ofSecond).append(id);
      }
      assertEquals(first, ofFirst.toString());
      assertEquals(second, ofSecond.toString());
    }
    // All 35 orders differ, so together with the count they are every possible merge.
    assertEquals(35, distinct.size());
  }

  @Test
  public void inputErrorsAreReported() throws Exception {
    try {
      // A missing input file must surface as an exception with this message prefix.
      transform("src/test/resources/missing.xml", "", false);
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot find the xml file"));
    }

    // a component name with a trailing space matches no instance of the par's connectors
    String input = scenarioFile("Space", "<do name='a' type='Resp' component-name='A' component-role='r'/>"
        + "<par><seq><do name='b' type='Resp' component-name='B ' component-role='r'/></seq>"
        + "<seq><do name='c' type='Resp' component-name='C' component-role='r'/></seq></par>"
        + "<do name='d' type='Resp' component-name='A' component-role='r'/>");
    try {
      transform(input, "", false);
      fail();
    } catch (Exception e) {
      // The message joins component name and role with a space, so the name "B " and role r give
      // two spaces.
      assertTrue(e.getMessage(), e.getMessage().endsWith("id not found for: B  r"));
    }
  }

  @Test
  public void xmiWithoutDiagramsHoldsTheMessages() throws Exception {
    String intermediate = tmp.newFile().getPath();
    String xmi = tmp.getRoot() + "/model.xmi";
    // The intermediate file must exist before generateXMI reads it.
    app.transformInputXML(EXAMPLE, intermediate, "", false);
    app.generateXMI(intermediate, XMI_XSL, xmi, false, "");

    org.w3c.dom.Document doc = parse(xmi);
    // 16 messages over both scenarios of the example, with no diagrams because the diagram flag is
    // false.
    assertEquals(16, doc.getElementsByTagName("UML:Message").getLength());
    assertEquals(0, doc.getElementsByTagName("UML:Diagram").getLength());

    try {
      // Asking for diagrams with an unsupported tool name must fail with this message.
      app.generateXMI(intermediate, XMI_XSL, xmi, true, "Visio");
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Unrecognized or unsupported target tool"));
    }
  }

  @Test
  public void consolePromptWritesTheXmiFile() throws Exception {
    String intermediate = tmp.newFile().getPath();
    String xmi = tmp.getRoot() + "/console.xmi";
    app.transformInputXML(EXAMPLE, intermediate, "", false);
    // Kept so the finally block can restore the real stream for later tests.
    InputStream in = System.in;
    // Answers in the order the prompt reads them: intermediate file, stylesheet, output file, then
    // two answers that lead to one diagram for each of the example's two scenarios.
    System.setIn(new ByteArrayInputStream(
        (intermediate + "\n" + XMI_XSL + "\n" + xmi + "\nY\n1\n").getBytes("UTF-8")));
    try {
      UCM2XMI.main(new String[0]);
    } finally {
      System.setIn(in);
    }
    assertEquals(2, parse(xmi).getElementsByTagName("UML:Diagram").getLength());
  }
}
