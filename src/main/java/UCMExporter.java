/*
 * Builds a fixed-size Swing window that collects an input XML file, an intermediate-file location
 * and per-format settings, then runs XSL-based exports to XMI, TTCN and MSC through a
 * UCMExporterApp instance. Every field, radio button and combo box gets small listener objects
 * that tag each event with a widget-group string or a button identifier and send it back to
 * handleWidgetEvent or handleButtonActionEvent. Those handlers rerun check methods, which enable a
 * pane's generate button when its required fields are non-blank and do not start with "<", the
 * first character of every placeholder prompt. XMI and MSC generation first write the intermediate
 * XML through generateIntermediateXMLFile, while TTCN reads the input XML directly. Outcomes and
 * exception texts are appended to the message area at the bottom of the frame.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import alvovan.transform.XMIDiagramModelGenerator;

/**
 * The frame owns every widget as a field so the event-handling methods further down can read and
 * enable them directly; the nested listener classes hold a reference back to this frame and call
 * its public handle methods.
 */
public class UCMExporter extends JFrame {

  // Widget Groups
  public static final String XMLWidgetsGroup = "XML";
  /**
   * Group keys given to the widget listeners; handleWidgetEvent compares them with equals, so each
   * group needs a distinct value or its events would reach the wrong pane's check.
   */
  public static final String XMIWidgetsGroup = "XMI";
  public static final String MSCWidgetsGroup = "MSC";
  public static final String TTCNWidgetsGroup = "TTCN";


  // Button Action Identifiers
  // XML transformations
  public static final String XMLBrowseButton                          = "XMLBrowseButton";
  /**
   * Only the string values matter: handleButtonActionEvent compares the listener's stored value
   * against these constants with equals, so a constant's name and its value need not match, but
   * every value must stay distinct from the others.
   */
  public static final String XMLCustomizerXslBrowseButton             = "XMLCostumizerXslBrowseButton";
  public static final String XMLIntermediateFileDirectoryBrowseButton = "XMLIntermediateFileDirectoryBrowseButton";
  public static final String XMLIntermediateFileGeneratorXslFileBrowseButton = "XMLIntermediateFileGeneratorXslFileBrowseButton";

  // XMI
  public static final String XMIOutputDirectoryBrowseButton       ="XMIBrowseButton";
  public static final String XMIXslBrowseButton                     ="XMIXslBrowseButton";
  public static final String XMIGenerateButton                      ="XMIGenerateButton";

  // TTCN
  public static final String TTCNXslBrowseButton                    = "TTCNXslBrowseButton";
  public static final String TTCNOutputBrowseButton                 = "TTCNOutputBrowseButton";
  public static final String TTCNGenerateButton                     = "TTCNGenerateButton";

  // MSC transf
  public static final String MSCOutputDirectoryBrowseButton        ="MSCOutputDirectoryBrowseButton";
  public static final String MSCXslBrowseButton                    ="MSCXslBrowseButton";
  public static final String MSCGenerateButton                     ="MSCGenerateBrowseButton";



  /**
   * Back end that runs the transformations and supplies the diagram tool list; it is created in
   * the constructor before jbInit, so if its construction throws, no widgets are laid out or
   * wired.
   */
  private UCMExporterApp application;
  JPanel contentPanel;
  ButtonGroup transformationMethodChoices = new ButtonGroup();
  ButtonGroup generationDiagramInformationChoices = new ButtonGroup();// XMI Yes or no to diagram generation
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  JTabbedPane transformationsPane = new JTabbedPane();
  /**
   * One chooser instance is reused by showBrowseDialog for every browse button; its selection
   * mode, title and start directory are reset on each use.
   */
  JFileChooser fileChooser = new JFileChooser();
  JScrollPane messagesScrollPane = new JScrollPane();
  /**
   * Message board filled by showMessage; it sits inside messagesScrollPane, so older messages
   * scroll up rather than being lost.
   */
  JTextArea messagesTextArea = new JTextArea();
  JTabbedPane xmlInputTabbedPane = new JTabbedPane();
  JPanel xmlInputXMLFilePanel = new JPanel();
  JPanel xmlIntermediateXMLFilePanel = new JPanel();
  JLabel xmlLabel = new JLabel();
  JTextField xmlFileTextField = new JTextField();
  JButton xmlBrowseButton = new JButton();
  JButton xmlIntermediateFileDirectoryBrowseButton = new JButton();
  JTextField xmlIntermediateFileDirectoryTextField = new JTextField();
  JLabel xmlIntermediateFileNameDirectoryLabel = new JLabel();
  JTextField xmlIntermediateFileNameTextField = new JTextField();
  JLabel xmlIntermediateFileNameLabel = new JLabel();
  JLabel xmlIntermediateFileLine2Label = new JLabel();
  JLabel xmlIntermediateFileLine1Label = new JLabel();
  JPanel xmlPanel = new JPanel();
  JPanel xmlIntermediateFileCustomizationPanel = new JPanel();
  JLabel xmlDoParaInterleavingsLabel = new JLabel();
  JLabel xmlCustomizationFileLabel1 = new JLabel();
  JLabel xmlCustomizationFileLabel2 = new JLabel();
  JRadioButton xmlYesToParaInterleavings = new JRadioButton();
  JRadioButton xmlNoToParaInterleavings = new JRadioButton();
  /**
   * Neither radio button in this group is selected at start, so generateIntermediateXMLFile reads
   * isSelected on the Yes button as false until the user picks Yes.
   */
  ButtonGroup xmlGenerateParaInterleavingsButtonGroup = new ButtonGroup();
  JTextField xmlCustomizeXslTextField = new JTextField();
  JButton xmlCustomizeXslBrowseButton = new JButton();
  JTextField xmiXslFileTextField = new JTextField();
  JRadioButton xmiDoDiagramsRadioButton = new JRadioButton();
  JButton xmiXslBrowseButton = new JButton();
  JRadioButton xmiNoDiagramsRadioButton = new JRadioButton();
  /**
   * Filled from the application's supported-tool keys in setXMIToolChoices; xmiWidgetEvent keeps
   * it enabled just while the "Yes" diagram radio button is selected.
   */
  JComboBox xmiTargetToolsComboBox = new JComboBox();
  JPanel UCM2XMIPanel = new JPanel();
  JLabel xmiLabel = new JLabel();
  JButton xmiOutputDirectoryBrowseButton = new JButton();
  JLabel xmiDiagramGenerationLabel = new JLabel();
  JButton xmiGenerateXMIButton = new JButton();
  JTextField xmiOutputDirectoryTextField = new JTextField();
  JLabel xmiDesiredFileNameLabel = new JLabel();
  JTextField xmiDesiredFileNameTextField = new JTextField();
  JLabel xmiXSLFileLabel = new JLabel();
  JLabel ttcnOutputDirectoryLabel = new JLabel();
  JTextField ttcnOutputDirectoryTextField = new JTextField();
  JButton ttcnOutputBrowseButton = new JButton();
  JButton ttcnGenerateButton = new JButton();
  JTextField ttcnXslFileTextField = new JTextField();
  JButton ttcnXslBrowseButton = new JButton();
  JLabel ttcnOutputDirectoryLabel1 = new JLabel();
  /**
   * Panel shown as the TTCN tab of transformationsPane.
   */
  JPanel PRILETECPanel = new JPanel();
  JTextField mscXslFileTextField = new JTextField();
  JLabel mscOutputLabel = new JLabel();
  JTextField mscOutputDirectoryTextField = new JTextField();
  JLabel mscXslLabel = new JLabel();
  JButton mscGenerateButton = new JButton();
  JButton mscXSLBrowseButton = new JButton();
  JButton mscOutputDirectoryBrowseButton = new JButton();
  /**
   * Panel shown as the MSC tab of transformationsPane.
   */
  JPanel BRANONORPanel = new JPanel();

  //Construct the frame
  public UCMExporter() {
    // Without this mask the frame would not deliver window events to processWindowEvent, and
    // closing the window would not end the process.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      // Order matters: the application must exist before setXMIToolChoices asks it for tools, and
      // jbInit must have built the combo box before items are added.
      application = new UCMExporterApp();
      jbInit();

      // add supported tools as items in the combobox
      setXMIToolChoices();
      // All three generate buttons start disabled; from here on they are switched only by the
      // check methods.
      disableGenerationButtons();
    }
    catch(Exception e) {
      // Any failure is printed and swallowed, so the constructor still returns a frame that may be
      // only partly built.
      e.printStackTrace();
    }
  }

  private void setXMIToolChoices(){
    // The map's keys are the names shown to the user; handleGenerateXMIEvent later looks the
    // chosen name up again to get the value passed to the generator.
    HashMap supportedTools = application.getXMIDiagramSupportedTools();
    String[] keys = new String[supportedTools.size()];
    // Copies the keys into a presized array; with a HashMap the order follows hash iteration, not
    // insertion, so the combo order is not fixed by how the tools were added.
    supportedTools.keySet().toArray(keys);

    // An empty map leaves the combo box empty, in which case getSelectedItem returns null later
    // on.
    for(int i=0; i < keys.length; i++){
      xmiTargetToolsComboBox.addItem(keys[i]);
    }
  }

  //Component initialization
  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder("");
    titledBorder2 = new TitledBorder("");
    // With a null layout every component is placed by its setBounds rectangle in pixels; nothing
    // is recomputed on resize.
    contentPanel = (JPanel) this.getContentPane();
    contentPanel.setLayout(null);
    // Keeping the frame at 595 by 672 pixels keeps the absolute rectangles below inside the
    // visible area.
    this.setResizable(false);
    this.setSize(new Dimension(595, 672));
    this.setTitle("UCM Exporter");
    fileChooser.setBounds(new Rectangle(140, 42, 464, 245));
    fileChooser.setVisible(false);
    xmlPanel.setBorder(BorderFactory.createEtchedBorder());
    xmlPanel.setToolTipText("sdsd");
    xmlPanel.setBounds(new Rectangle(5, 6, 573, 199));
    xmlPanel.setLayout(null);
    // This tabbed pane ends up with three tabs in add order: "intermediate XML", "Output
    // Customization", and "Input XML" added last near the end of jbInit.
    xmlInputTabbedPane.setBounds(new Rectangle(6, 47, 562, 141));
    xmlInputXMLFilePanel.setLayout(null);
    xmlIntermediateXMLFilePanel.setLayout(null);
    xmlLabel.setText("Please locate the XML file exported with UCMNav:");
    xmlLabel.setBounds(new Rectangle(1, 7, 322, 21));
    xmlFileTextField.setEnabled(true);
    xmlFileTextField.setOpaque(true);
    xmlFileTextField.setToolTipText("");
    xmlFileTextField.setVerifyInputWhenFocusTarget(true);
    xmlFileTextField.setDisabledTextColor(Color.gray);
    xmlFileTextField.setEditable(true);
    xmlFileTextField.setSelectedTextColor(Color.black);
    xmlFileTextField.setSelectionColor(SystemColor.textHighlight);
    xmlFileTextField.setSelectionEnd(1);
    xmlFileTextField.setSelectionStart(7);
    // The placeholder begins with "<", which every check method treats as an unset value, so the
    // generate buttons stay disabled until real text replaces it.
    xmlFileTextField.setText("<Enter the XML file path here or browse>");
    xmlFileTextField.setBounds(new Rectangle(177, 34, 340, 21));
    // Key, focus and Enter-action events on this field all route to the XML group, which rechecks
    // every pane, so typing a path can enable generate buttons without leaving the field.
    xmlFileTextField.addKeyListener(new UCMExporterWidgetKeyAdapter(this, XMLWidgetsGroup));
    xmlFileTextField.addFocusListener(new UCMExporterWidgetFocusAdapter(this, XMLWidgetsGroup));
    xmlFileTextField.addActionListener(new UCMExporterWidgetActionAdapter(this, XMLWidgetsGroup));
    xmlFileTextField.addActionListener(new UCMExporterWidgetActionAdapter(this, XMLWidgetsGroup));
    xmlFileTextField.addFocusListener(new UCMExporterWidgetFocusAdapter(this, XMLWidgetsGroup));
    xmlFileTextField.addKeyListener(new UCMExporterWidgetKeyAdapter(this, XMIWidgetsGroup));
    xmlBrowseButton.setBounds(new Rectangle(524, 34, 28, 25));
    xmlBrowseButton.setEnabled(true);
    xmlBrowseButton.setFont(new Font("Dialog", Font.BOLD, 11));
    xmlBrowseButton.setText("...");
    // Each browse button's listener stores the identifier that handleButtonActionEvent matches to
    // pick the dialog mode and target field.
    xmlBrowseButton.addActionListener(new UCMExporterButtonActionListener(this, XMLBrowseButton));
    xmlIntermediateFileDirectoryBrowseButton.setText("...");
    xmlIntermediateFileDirectoryBrowseButton.addActionListener(new UCMExporterButtonActionListener(this, XMLIntermediateFileDirectoryBrowseButton));
    xmlIntermediateFileDirectoryBrowseButton.setFont(new Font("Dialog", Font.BOLD, 11));
    xmlIntermediateFileDirectoryBrowseButton.setBounds(new Rectangle(524, 70, 28, 25));
    xmlIntermediateFileDirectoryTextField.setBounds(new Rectangle(179, 73, 340, 21));
    xmlIntermediateFileDirectoryTextField.addKeyListener(new UCMExporterWidgetKeyAdapter(this, XMLWidgetsGroup));
    xmlIntermediateFileDirectoryTextField.addFocusListener(new UCMExporterWidgetFocusAdapter(this, XMLWidgetsGroup));
    xmlIntermediateFileDirectoryTextField.addActionListener(new UCMExporterWidgetActionAdapter(this, XMLWidgetsGroup));
    xmlIntermediateFileDirectoryTextField.addFocusListener(new UCMExporterWidgetFocusAdapter(this, XMLWidgetsGroup));
    xmlIntermediateFileDirectoryTextField.addKeyListener(new UCMExporterWidgetKeyAdapter(this, XMLWidgetsGroup));
    xmlIntermediateFileDirectoryTextField.addActionListener(new UCMExporterWidgetActionAdapter(this, XMLWidgetsGroup));
    // Also a "<" placeholder, so checkXMLData fails until a directory is entered or browsed.
    xmlIntermediateFileDirectoryTextField.setText("<Enter the intermediate XML file path here or browse>");
    xmlIntermediateFileDirectoryTextField.setSelectionStart(7);
    xmlIntermediateFileDirectoryTextField.setSelectionEnd(1);
    xmlIntermediateFileDirectoryTextField.setSelectionColor(SystemColor.textHighlight);
    xmlIntermediateFileDirectoryTextField.setSelectedTextColor(Color.black);
    xmlIntermediateFileDirectoryTextField.setDisabledTextColor(Color.gray);
    xmlIntermediateFileDirectoryTextField.setVerifyInputWhenFocusTarget(true);
    xmlIntermediateFileDirectoryTextField.setToolTipText("");
    xmlIntermediateFileDirectoryTextField.setOpaque(true);
    xmlIntermediateFileNameDirectoryLabel.setText("Please choose the directory in which to put it:");
    xmlIntermediateFileNameDirectoryLabel.setBounds(new Rectangle(27, 52, 280, 16));
    // A real default name rather than a placeholder, so this field already passes checkXMLData.
    xmlIntermediateFileNameTextField.setText("UCMExporterIntermediate.xml");
    xmlIntermediateFileNameTextField.setBounds(new Rectangle(277, 13, 235, 20));
    xmlIntermediateFileNameTextField.addKeyListener(new UCMExporterWidgetKeyAdapter(this, XMLWidgetsGroup));
    xmlIntermediateFileNameTextField.addFocusListener(new UCMExporterWidgetFocusAdapter(this, XMLWidgetsGroup));
    xmlIntermediateFileNameTextField.addActionListener(new UCMExporterWidgetActionAdapter(this, XMLWidgetsGroup));
    xmlIntermediateFileNameTextField.addKeyListener(new UCMExporterWidgetKeyAdapter(this, XMLWidgetsGroup));
    xmlIntermediateFileNameTextField.addFocusListener(new UCMExporterWidgetFocusAdapter(this, XMLWidgetsGroup));
    xmlIntermediateFileNameTextField.addActionListener(new UCMExporterWidgetActionAdapter(this, XMLWidgetsGroup));
    xmlIntermediateFileNameLabel.setToolTipText("");
    xmlIntermediateFileNameLabel.setText("Please specify the name to give it:");
    xmlIntermediateFileNameLabel.setBounds(new Rectangle(28, 11, 228, 16));
    xmlIntermediateFileLine2Label.setToolTipText("");
    xmlIntermediateFileLine2Label.setText("available transformations below.");
    xmlIntermediateFileLine2Label.setBounds(new Rectangle(8, 25, 265, 16));
    xmlIntermediateFileLine1Label.setText("UCMExporter will generate an intermediate XML document that will be used as input to the");
    xmlIntermediateFileLine1Label.setBounds(new Rectangle(9, 6, 549, 16));
    xmlIntermediateFileCustomizationPanel.setLayout(null);
    xmlDoParaInterleavingsLabel.setText("Would you like to generate the parallel interleavings?");
    xmlDoParaInterleavingsLabel.setBounds(new Rectangle(0, 9, 305, 15));
    xmlCustomizationFileLabel1.setText("If you have a predefined (communication) rule between components, then");
    xmlCustomizationFileLabel1.setBounds(new Rectangle(3, 42, 444, 15));
    xmlCustomizationFileLabel2.setText("Please precise its location:");
    xmlCustomizationFileLabel2.setBounds(new Rectangle(2, 64, 287, 16));
    xmlYesToParaInterleavings.setText("Yes");
    xmlYesToParaInterleavings.setBounds(new Rectangle(325, 7, 49, 24));
    xmlNoToParaInterleavings.setText("No");
    xmlNoToParaInterleavings.setBounds(new Rectangle(382, 8, 45, 24));
    // This field is in none of the check methods; generateIntermediateXMLFile turns any value
    // starting with "<" into an empty string, meaning no customizer sheet.
    xmlCustomizeXslTextField.setText("<Locate the XSL sheet to use, leave empty if none>");
    xmlCustomizeXslTextField.setBounds(new Rectangle(177, 85, 335, 20));
    xmlCustomizeXslBrowseButton.addActionListener(new UCMExporterButtonActionListener(this, XMLCustomizerXslBrowseButton));
    xmlCustomizeXslBrowseButton.setText("...");
    xmlCustomizeXslBrowseButton.setFont(new Font("Dialog", Font.BOLD, 11));
    xmlCustomizeXslBrowseButton.setBounds(new Rectangle(520, 80, 29, 25));
    xmlInputXMLFilePanel.add(xmlFileTextField, null);
    xmlInputXMLFilePanel.add(xmlBrowseButton, null);
    xmlInputXMLFilePanel.add(xmlLabel, null);
    xmlIntermediateFileCustomizationPanel.add(xmlCustomizationFileLabel1, null);
    xmlIntermediateFileCustomizationPanel.add(xmlCustomizationFileLabel2, null);
    xmlIntermediateFileCustomizationPanel.add(xmlYesToParaInterleavings, null);
    xmlIntermediateFileCustomizationPanel.add(xmlNoToParaInterleavings, null);
    xmlIntermediateXMLFilePanel.add(xmlIntermediateFileNameLabel, null);
    xmlIntermediateXMLFilePanel.add(xmlIntermediateFileNameTextField, null);
    xmlIntermediateXMLFilePanel.add(xmlIntermediateFileNameDirectoryLabel, null);
    xmlIntermediateXMLFilePanel.add(xmlIntermediateFileDirectoryTextField, null);
    xmlIntermediateXMLFilePanel.add(xmlIntermediateFileDirectoryBrowseButton, null);
    xmlPanel.add(xmlIntermediateFileLine1Label, null);
    xmlPanel.add(xmlIntermediateFileLine2Label, null);
    xmlPanel.add(xmlInputTabbedPane, null);
    // The XML panel's tabs are added here; the input-file tab is added later, which places it
    // after these two.
    xmlInputTabbedPane.add(xmlIntermediateXMLFilePanel, "intermediate XML");
    xmlInputTabbedPane.add(xmlIntermediateFileCustomizationPanel, "Output Customization");
    UCM2XMIPanel.setLayout(null);
    xmiXslFileTextField.setBounds(new Rectangle(182, 121, 340, 21));
    xmiXslFileTextField.addFocusListener(new UCMExporterWidgetFocusAdapter(this, XMIWidgetsGroup));
    xmiXslFileTextField.addActionListener(new UCMExporterWidgetActionAdapter(this, XMIWidgetsGroup));
    xmiXslFileTextField.setText("<Locate the XSL style sheet to apply>");
    xmiXslFileTextField.setToolTipText("");
    xmiDoDiagramsRadioButton.setEnabled(true);
    xmiDoDiagramsRadioButton.setAlignmentY(0.5f);
    xmiDoDiagramsRadioButton.setDoubleBuffered(false);
    xmiDoDiagramsRadioButton.setBorderPainted(false);
    xmiDoDiagramsRadioButton.setContentAreaFilled(true);
    xmiDoDiagramsRadioButton.setFocusPainted(true);
    xmiDoDiagramsRadioButton.setHorizontalTextPosition(SwingConstants.TRAILING);
    xmiDoDiagramsRadioButton.setText("Yes please, I want to display the diagrams using:");
    xmiDoDiagramsRadioButton.setBounds(new Rectangle(179, 207, 404, 23));
    xmiDoDiagramsRadioButton.addFocusListener(new UCMExporterWidgetFocusAdapter(this, XMIWidgetsGroup));
    xmiDoDiagramsRadioButton.addActionListener(new UCMExporterWidgetActionAdapter(this, XMIWidgetsGroup));
    xmiXslBrowseButton.setBounds(new Rectangle(531, 119, 29, 25));
    xmiXslBrowseButton.setFont(new Font("Dialog", Font.BOLD, 11));
    xmiXslBrowseButton.setText("...");
    xmiXslBrowseButton.addActionListener(new UCMExporterButtonActionListener(this, XMIXslBrowseButton));
    // "No" is the default diagram choice, which matches the combo box being disabled just below.
    xmiNoDiagramsRadioButton.setSelected(true);
    xmiNoDiagramsRadioButton.setText("No thanks, I only want the model and no diagrams");
    xmiNoDiagramsRadioButton.setBounds(new Rectangle(178, 183, 371, 23));
    xmiNoDiagramsRadioButton.addFocusListener(new UCMExporterWidgetFocusAdapter(this, XMIWidgetsGroup));
    xmiNoDiagramsRadioButton.addActionListener(new UCMExporterWidgetActionAdapter(this, XMIWidgetsGroup));
    // Starts disabled because no diagrams are requested by default; xmiWidgetEvent flips it when
    // the radio choice changes.
    xmiTargetToolsComboBox.setEnabled(false);
    xmiTargetToolsComboBox.setAutoscrolls(false);
    xmiTargetToolsComboBox.setToolTipText("select a tool");
    xmiTargetToolsComboBox.setActionCommand("comboBoxChanged");
    xmiTargetToolsComboBox.setEditable(false);
    xmiTargetToolsComboBox.setEditor(null);
    xmiTargetToolsComboBox.setMaximumRowCount(2);
    xmiTargetToolsComboBox.setBounds(new Rectangle(183, 233, 340, 21));
    // As an ItemListener the adapter is called when the selection changes, and as an
    // ActionListener when the combo fires its action, so picking a tool reruns the XMI checks.
    xmiTargetToolsComboBox.addItemListener(new UCMExporterWidgetActionAdapter(this, XMIWidgetsGroup));
    xmiTargetToolsComboBox.addFocusListener(new UCMExporterWidgetFocusAdapter(this, XMIWidgetsGroup));
    xmiTargetToolsComboBox.addActionListener(new UCMExporterWidgetActionAdapter(this, XMIWidgetsGroup));
    xmiLabel.setText("Please precise the location of the resulting XMI file:");
    xmiLabel.setBounds(new Rectangle(2, 40, 310, 18));
    xmiOutputDirectoryBrowseButton.setBounds(new Rectangle(531, 61, 29, 25));
    xmiOutputDirectoryBrowseButton.setFont(new Font("Dialog", Font.BOLD, 11));
    xmiOutputDirectoryBrowseButton.setText("...");
    xmiOutputDirectoryBrowseButton.addActionListener(new UCMExporterButtonActionListener(this, XMIOutputDirectoryBrowseButton));
    xmiDiagramGenerationLabel.setText("Do you want to generate diagram information as well?");
    xmiDiagramGenerationLabel.setBounds(new Rectangle(4, 163, 381, 15));
    xmiGenerateXMIButton.setBounds(new Rectangle(203, 268, 165, 25));
    // Stays disabled until checkXMIData finds the output directory, file name and XSL fields
    // filled in.
    xmiGenerateXMIButton.setEnabled(false);
    xmiGenerateXMIButton.setText("Generate the XMI file");
    xmiGenerateXMIButton.addActionListener(new UCMExporterButtonActionListener(this, XMIGenerateButton));
    xmiXSLFileLabel.setText("Please locate the XSL sheet to use in generating the XMI:");
    xmiXSLFileLabel.setBounds(new Rectangle(5, 98, 330, 16));
    xmiXslBrowseButton.setEnabled(true);
    xmiNoDiagramsRadioButton.addActionListener(new UCMExporterWidgetActionAdapter(this, XMIWidgetsGroup));
    xmiDesiredFileNameLabel.setText("Please enter the desired output file name:");
    xmiDesiredFileNameLabel.setBounds(new Rectangle(2, 15, 266, 16));
    // A usable default, so only the directory and XSL fields block the XMI button at start.
    xmiDesiredFileNameTextField.setText("output.xmi");
    xmiDesiredFileNameTextField.setBounds(new Rectangle(289, 14, 227, 20));
    xmiDesiredFileNameTextField.addKeyListener(new UCMExporterWidgetKeyAdapter(this, XMIWidgetsGroup));
    xmiDesiredFileNameTextField.addActionListener(new UCMExporterWidgetActionAdapter(this, XMIWidgetsGroup));
    xmiDesiredFileNameTextField.addFocusListener(new UCMExporterWidgetFocusAdapter(this, XMIWidgetsGroup));
    xmiOutputDirectoryTextField.setEnabled(true);
    xmiOutputDirectoryTextField.setToolTipText("");
    // Placeholder; it is also what showBrowseDialog passes as the start directory until a real
    // path replaces it.
    xmiOutputDirectoryTextField.setText("<Please select the output directory>");
    xmiOutputDirectoryTextField.addActionListener(new UCMExporterWidgetActionAdapter(this, XMIWidgetsGroup));
    xmiOutputDirectoryTextField.addFocusListener(new UCMExporterWidgetFocusAdapter(this, XMIWidgetsGroup));
    xmiOutputDirectoryTextField.setBounds(new Rectangle(183, 64, 340, 21));
    xmiOutputDirectoryTextField.addKeyListener(new UCMExporterWidgetKeyAdapter(this, XMIWidgetsGroup));
    xmiOutputDirectoryTextField.addFocusListener(new UCMExporterWidgetFocusAdapter(this, XMIWidgetsGroup));
    xmiOutputDirectoryTextField.addActionListener(new UCMExporterWidgetActionAdapter(this, XMIWidgetsGroup));
    UCM2XMIPanel.add(xmiDesiredFileNameLabel, null);
    UCM2XMIPanel.add(xmiDesiredFileNameTextField, null);
    UCM2XMIPanel.add(xmiOutputDirectoryBrowseButton, null);
    UCM2XMIPanel.add(xmiLabel, null);
    UCM2XMIPanel.add(xmiOutputDirectoryTextField, null);
    UCM2XMIPanel.add(xmiXslFileTextField, null);
    UCM2XMIPanel.add(xmiXSLFileLabel, null);
    UCM2XMIPanel.add(xmiDiagramGenerationLabel, null);
    UCM2XMIPanel.add(xmiNoDiagramsRadioButton, null);
    UCM2XMIPanel.add(xmiDoDiagramsRadioButton, null);
    UCM2XMIPanel.add(xmiTargetToolsComboBox, null);
    UCM2XMIPanel.add(xmiGenerateXMIButton, null);
    UCM2XMIPanel.add(xmiXslBrowseButton, null);
    // The group makes the two choices exclusive; selecting one deselects the other, and
    // xmiWidgetEvent reads the "Yes" button to decide the combo's state.
    generationDiagramInformationChoices.add(xmiDoDiagramsRadioButton);
    generationDiagramInformationChoices.add(xmiNoDiagramsRadioButton);
    PRILETECPanel.setLayout(null);
    PRILETECPanel.setRequestFocusEnabled(true);
    ttcnOutputDirectoryLabel.setText("Please choose the output directory or create one:");
    ttcnOutputDirectoryLabel.setBounds(new Rectangle(8, 98, 303, 16));
    ttcnOutputDirectoryTextField.setBounds(new Rectangle(184, 122, 340, 21));
    ttcnOutputDirectoryTextField.addFocusListener(new UCMExporterWidgetFocusAdapter(this, TTCNWidgetsGroup));
    ttcnOutputDirectoryTextField.addKeyListener(new UCMExporterWidgetKeyAdapter(this, TTCNWidgetsGroup));
    ttcnOutputDirectoryTextField.addActionListener(new UCMExporterWidgetActionAdapter(this, TTCNWidgetsGroup));
    ttcnOutputDirectoryTextField.setText("<Please enter the desired output directory or browse>");
    ttcnOutputDirectoryTextField.setSelectionStart(55);
    ttcnOutputDirectoryTextField.setVerifyInputWhenFocusTarget(true);
    ttcnOutputBrowseButton.setText("...");
    ttcnOutputBrowseButton.addActionListener(new UCMExporterButtonActionListener(this, TTCNOutputBrowseButton));
    ttcnOutputBrowseButton.setFont(new Font("Dialog", Font.BOLD, 11));
    ttcnOutputBrowseButton.setBounds(new Rectangle(529, 121, 29, 25));
    ttcnGenerateButton.addActionListener(new UCMExporterButtonActionListener(this, TTCNGenerateButton));
    ttcnGenerateButton.setText("Export to TTCN");
    ttcnGenerateButton.setBounds(new Rectangle(209, 278, 165, 25));
    // TTCN export stays disabled until checkTTCNData passes, which also needs the XML pane filled
    // in.
    ttcnGenerateButton.setEnabled(false);
    ttcnXslFileTextField.setVerifyInputWhenFocusTarget(true);
    ttcnXslFileTextField.setSelectionStart(55);
    ttcnXslFileTextField.setText("<Please enter or browse for the XSL file to use>");
    ttcnXslFileTextField.addActionListener(new UCMExporterWidgetActionAdapter(this, TTCNWidgetsGroup));
    ttcnXslFileTextField.addKeyListener(new UCMExporterWidgetKeyAdapter(this, TTCNWidgetsGroup));
    ttcnXslFileTextField.addFocusListener(new UCMExporterWidgetFocusAdapter(this, TTCNWidgetsGroup));
    ttcnXslFileTextField.setBounds(new Rectangle(181, 71, 340, 21));
    ttcnXslFileTextField.addFocusListener(new UCMExporterWidgetFocusAdapter(this, TTCNWidgetsGroup));
    ttcnXslFileTextField.addKeyListener(new UCMExporterWidgetKeyAdapter(this, TTCNWidgetsGroup));
    ttcnXslFileTextField.addActionListener(new UCMExporterWidgetActionAdapter(this, TTCNWidgetsGroup));
    ttcnXslBrowseButton.setBounds(new Rectangle(528, 70, 29, 25));
    ttcnXslBrowseButton.setFont(new Font("Dialog", Font.BOLD, 11));
    ttcnXslBrowseButton.addActionListener(new UCMExporterButtonActionListener(this, TTCNXslBrowseButton));
    ttcnXslBrowseButton.setText("...");
    ttcnOutputDirectoryLabel1.setBounds(new Rectangle(6, 45, 303, 16));
    ttcnOutputDirectoryLabel1.setText("Please select the XSL transformation to apply:");
    PRILETECPanel.add(ttcnGenerateButton, null);
    PRILETECPanel.add(ttcnOutputBrowseButton, null);
    PRILETECPanel.add(ttcnOutputDirectoryTextField, null);
    PRILETECPanel.add(ttcnOutputDirectoryLabel, null);
    PRILETECPanel.add(ttcnXslFileTextField, null);
    PRILETECPanel.add(ttcnXslBrowseButton, null);
    PRILETECPanel.add(ttcnOutputDirectoryLabel1, null);
    BRANONORPanel.setLayout(null);
    mscXslFileTextField.setEnabled(true);
    mscXslFileTextField.setToolTipText("");
    mscXslFileTextField.setText("<Locate the XSL style sheet to apply>");
    mscXslFileTextField.setBounds(new Rectangle(180, 60, 340, 21));
    mscXslFileTextField.addKeyListener(new UCMExporterWidgetKeyAdapter(this, MSCWidgetsGroup));
    mscXslFileTextField.addFocusListener(new UCMExporterWidgetFocusAdapter(this, MSCWidgetsGroup));
    mscXslFileTextField.addActionListener(new UCMExporterWidgetActionAdapter(this, MSCWidgetsGroup));
    mscOutputLabel.setText("Please select the output directory. An MSC file will be created for each scenario:");
    mscOutputLabel.setBounds(new Rectangle(3, 121, 480, 15));
    mscOutputDirectoryTextField.setVerifyInputWhenFocusTarget(true);
    mscOutputDirectoryTextField.setSelectionStart(55);
    mscOutputDirectoryTextField.setText("<Please enter the desired output directory or browse>");
    mscOutputDirectoryTextField.setBounds(new Rectangle(180, 151, 340, 21));
    mscOutputDirectoryTextField.addFocusListener(new UCMExporterWidgetFocusAdapter(this, MSCWidgetsGroup));
    mscOutputDirectoryTextField.addKeyListener(new UCMExporterWidgetKeyAdapter(this, MSCWidgetsGroup));
    mscOutputDirectoryTextField.addActionListener(new UCMExporterWidgetActionAdapter(this, MSCWidgetsGroup));
    mscXslLabel.setText("Please select the XSL sheet to use for the transformation");
    mscXslLabel.setBounds(new Rectangle(3, 24, 426, 16));
    mscGenerateButton.setBounds(new Rectangle(221, 277, 148, 26));
    // MSC export stays disabled until checkMSCData passes.
    mscGenerateButton.setEnabled(false);
    mscGenerateButton.setText("Generate MSC");
    mscGenerateButton.addActionListener(new UCMExporterButtonActionListener(this, MSCGenerateButton));
    mscXSLBrowseButton.setBounds(new Rectangle(528, 58, 32, 25));
    mscXSLBrowseButton.setText("...");
    mscXSLBrowseButton.addActionListener(new UCMExporterButtonActionListener(this, MSCXslBrowseButton));
    mscOutputDirectoryBrowseButton.setBounds(new Rectangle(527, 147, 35, 25));
    mscOutputDirectoryBrowseButton.setText("...");
    mscOutputDirectoryBrowseButton.addActionListener(new UCMExporterButtonActionListener(this, MSCOutputDirectoryBrowseButton));
    BRANONORPanel.add(mscXslFileTextField, null);
    BRANONORPanel.add(mscOutputLabel, null);
    BRANONORPanel.add(mscOutputDirectoryTextField, null);
    BRANONORPanel.add(mscGenerateButton, null);
    BRANONORPanel.add(mscXSLBrowseButton, null);
    BRANONORPanel.add(mscXslLabel, null);
    BRANONORPanel.add(mscOutputDirectoryBrowseButton, null);
    // Tabs appear in add order: XMI here, then TTCN and MSC further down.
    transformationsPane.add(UCM2XMIPanel, "XMI");
    xmlInputTabbedPane.add(xmlInputXMLFilePanel, "Input XML");
    // Children of the null-layout content pane are stacked by their bounds: XML panel at the top,
    // transformation tabs in the middle, message area at the bottom.
    contentPanel.add(transformationsPane, null);
    contentPanel.add(messagesScrollPane, null);
    contentPanel.add(fileChooser, null);
    contentPanel.add(xmlPanel, null);
    // The text area becomes the viewport's view so long message logs can scroll.
    messagesScrollPane.getViewport().add(messagesTextArea, null);
    messagesScrollPane.setBounds(new Rectangle(5, 572, 572, 62));
    // Word wrapping keeps long paths and exception texts inside the fixed-width area instead of
    // needing horizontal scrolling.
    messagesTextArea.setWrapStyleWord(true);
    messagesTextArea.setLineWrap(true);
    transformationsPane.setToolTipText("");
    transformationsPane.setBounds(new Rectangle(5, 211, 573, 346));
    transformationsPane.setTabPlacement(JTabbedPane.TOP);
    transformationsPane.add(PRILETECPanel, "TTCN");
    transformationsPane.add(BRANONORPanel, "MSC");
    // Makes XMI the open tab when the window first appears.
    transformationsPane.setSelectedComponent(UCM2XMIPanel);
    // Groups the Yes and No interleaving buttons so at most one can be selected.
    xmlGenerateParaInterleavingsButtonGroup.add(xmlNoToParaInterleavings);
    xmlGenerateParaInterleavingsButtonGroup.add(xmlYesToParaInterleavings);
    xmlIntermediateFileCustomizationPanel.add(xmlDoParaInterleavingsLabel, null);
    xmlIntermediateFileCustomizationPanel.add(xmlCustomizeXslBrowseButton, null);
    xmlIntermediateFileCustomizationPanel.add(xmlCustomizeXslTextField, null);
  }

  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e) {
    // Calling the superclass first lets the normal window handling and any registered window
    // listeners run before the exit check.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      // Closing the window ends the whole process with status 0, not just the frame.
      System.exit(0);
    }
  }

  /**
   * Main method of the application
   * Any command line argument makes the application load the default values
   * provided in the method setDefaultValues().
   * @param args String[]
   */
  public static void main(String[] args) {
    // Building the frame also loads the tool list and disables the generate buttons.
    UCMExporter ucmExporter = new UCMExporter();
    // Any number of arguments, of any value, switches to the preset field values; the argument
    // contents are not read.
    if(args.length > 0){
      ucmExporter.setDefaultValues();
    }
    // Shows the frame; show is the older equivalent of setVisible(true).
    ucmExporter.show();
    // setText and setSelected fire none of the key or focus listeners, so the buttons are
    // evaluated here once, which matters after setDefaultValues has filled the fields.
    ucmExporter.checkXMIData();
    ucmExporter.checkMSCData();
    ucmExporter.checkTTCNData();
  }

//---------------------------------------------------------------------
//The following part is the implementation of the application logic.
//all the event handling methods are included here.
//---------------------------------------------------------------------

  // Disables all the buttons that trigger the generation of one of the formats.
  private void disableGenerationButtons(){
    // Called once from the constructor so every export starts blocked until its pane passes its
    // check.
    xmiGenerateXMIButton.setEnabled(false);
    mscGenerateButton.setEnabled(false);
    ttcnGenerateButton.setEnabled(false);
  }

  /**
   * Automatically populate the widgets with default values.
   * Useful for testing purposes.
   */
  public void setDefaultValues(){
    // Fills the fields directly; none of this triggers revalidation, which is why main runs the
    // three check methods after showing the frame.
    xmlFileTextField.setText("C:/coop03Summer/Input XML/inputXML.xml");
    xmlIntermediateFileDirectoryTextField.setText("C:/coop03Summer/Intermediate XML");
    xmiOutputDirectoryTextField.setText("C:/coop03Summer/XMI exports");
    xmiXslFileTextField.setText("bin/alvovan/XSL/UCMExporterXML2XMI.xsl");
    // Programmatic selection updates the button group but fires no action event, so the combo box
    // is enabled explicitly on the next line.
    xmiDoDiagramsRadioButton.setSelected(true);
    xmiTargetToolsComboBox.setEnabled(true);
    // Assumes at least one tool was loaded; setSelectedIndex(0) on an empty JComboBox throws
    // IllegalArgumentException.
    xmiTargetToolsComboBox.setSelectedIndex(0);
    mscOutputDirectoryTextField.setText("C:/coop03Summer/MSC Outputs");
    mscXslFileTextField.setText("bin/branonor/XSL/UCMExporterXML2MSC.xsl");
    ttcnXslFileTextField.setText("bin/priletec/XSL/UCMNavXML2TTCN.xsl");
    ttcnOutputDirectoryTextField.setText("C:/coop03Summer/TTCN Outputs");
  }

  // Posts a message on the message board located in the bottom pane of the frame.
  private void showMessage(String message){
    // The newline goes first, so the area begins with an empty line and each message starts on a
    // new line.
    messagesTextArea.append("\n");
    messagesTextArea.append(message);
  }

  // Event handling methods
  // XMI
  void xmiDoDiagramsRadioButton_actionPerformed(ActionEvent e) {
    // Enables tool selection when diagrams are wanted, then reruns the XMI check so the button
    // state matches the fields.
    xmiTargetToolsComboBox.setEnabled(true);
    checkXMIData();
  }

  private void handleGenerateXMIEvent(){
    // STEPS
    // * generate intermediate xml, handle events regarding customization elements
    // * generate the xmi output
    // * post status to the messages pane
    if(!checkXMIData()){
      // Returns without posting a message when any required field is still empty or a placeholder.
      return;
    }

    String xslFile = xmiXslFileTextField.getText().trim();
    String xmiFileDirectory = xmiOutputDirectoryTextField.getText().trim();
    String xmiFileName = xmiDesiredFileNameTextField.getText().trim();
    // The diagram flag and the selected tool name are read separately; the tool is looked up even
    // when no diagrams are requested.
    boolean doGraphics = xmiDoDiagramsRadioButton.isSelected();
    String targetTool = (String)xmiTargetToolsComboBox.getSelectedItem();

    // Joins directory and name with one "/": "out" plus "output.xmi" gives "out/output.xmi", and
    // "out/" gives the same result instead of "out//output.xmi".
    String xmiFile =
        xmiFileDirectory.endsWith("/") ? xmiFileDirectory + xmiFileName
        : xmiFileDirectory + "/" + xmiFileName ;
    // Swaps the displayed name for the value stored under it in the generator's own tool map; the
    // combo was filled from the application's map, so both maps need the same keys for this lookup
    // to find a value.
    targetTool = (String)XMIDiagramModelGenerator.getSupportedTools().get(targetTool);
    String message;
    try{
      // The intermediate XML is regenerated on every XMI export, so edits in the XML pane apply;
      // if this step throws, generateXMI is skipped and the catch reports the error.
      String xmlFile = generateIntermediateXMLFile();
      application.generateXMI(xmlFile, xslFile, xmiFile, doGraphics, targetTool);
      message = "The XMI transformation was successfully completed. The path to the output file is: "
          + xmiFile;
      // Only reached when both the intermediate step and generateXMI return without throwing.
      showMessage(message);
    }
    catch(Exception exception){
      // toString gives the exception class name plus its message; the stack trace goes to standard
      // error as well.
      showMessage("UCM to XMI: " + exception.toString());
      exception.printStackTrace();
    }
  }

  private void xmiNoDiagramsRadioButton_actionPerformed(ActionEvent e) {
    // Mirrors the "Yes" handler: turns off tool selection, then revalidates the XMI pane.
    xmiTargetToolsComboBox.setEnabled(false);
    checkXMIData();
  }

  // Displays a browse dialog and puts the chosen path into the target text field
  private void showBrowseDialog(int selectionMode, String title, JTextComponent targetTextField){
    // Sets the mode per call because the same chooser serves both file and directory browsing.
    fileChooser.setFileSelectionMode(selectionMode);
    // Uses the target field's current text as the start location, so after one pick the next
    // dialog opens near that path.
    fileChooser.setCurrentDirectory(new File(targetTextField.getText()));
    fileChooser.setDialogTitle(title);
    fileChooser.setVisible(true);
    // Blocks until the user confirms or cancels; passing the frame centres the dialog on it.
    int option = fileChooser.showOpenDialog(this);
    File selectedFile = fileChooser.getSelectedFile();
    // Cancel, close, or a missing selection leaves the field unchanged; callers rerun their checks
    // afterwards because setText fires no key or focus events.
    if(option == JFileChooser.APPROVE_OPTION && selectedFile != null) {
      targetTextField.setText(selectedFile.getAbsolutePath());
    }
  }

  /**
   * An XML file has been chosen to be the input that will be used for the
   * transformations. Create an intermediate XML file from it that can then be
   * used in the rest of the XSL transformations.
   * @return String - The filename of the intermediate xml generated.
   * @throws Exception
   */
  private String generateIntermediateXMLFile() throws Exception{
    // All three values are trimmed, matching what checkXMLData tested, so leading or trailing
    // spaces do not reach the file paths.
    String inputXmlFile = xmlFileTextField.getText().trim();
    String intermediateXmlFileName = xmlIntermediateFileNameTextField.getText().trim();
    String intermediateXmlDirectory = xmlIntermediateFileDirectoryTextField.getText().trim();
    String intermediateXmlFile;

    // Same "/" joining rule as the XMI output path: "tmp" plus "UCMExporterIntermediate.xml" gives
    // "tmp/UCMExporterIntermediate.xml".
    intermediateXmlFile = intermediateXmlDirectory.endsWith("/") ?
        intermediateXmlDirectory + intermediateXmlFileName
        : intermediateXmlDirectory + "/" + intermediateXmlFileName;

    String customizerXsl = xmlCustomizeXslTextField.getText().trim();
    // A value starting with "<" is the untouched prompt, so it becomes an empty string, meaning no
    // customizer sheet.
    if(customizerXsl.startsWith("<")){
      customizerXsl = "";
    }
    // False when neither interleaving button has been chosen, since the group starts with no
    // selection.
    boolean generateParaInterleavings = xmlYesToParaInterleavings.isSelected();

    // If this throws, the success message below is skipped and the exception reaches the calling
    // export handler's catch block.
    application.transformInputXML(inputXmlFile, intermediateXmlFile, customizerXsl, generateParaInterleavings);
    showMessage("Successfully generated intermediate XML file: " + intermediateXmlFile);
    // The returned path is the intermediate file the XMI and MSC handlers pass on as their XML
    // input.
    return intermediateXmlFile;
  }

  /**
   * Handles the generate command for TTCN. Fetches the data from widgets then makes the call to
   * the generator in the application. Then posts a status message.
   */
  private void handleGenerateTTCNEvent(){
    if(!checkTTCNData()){
      // Same guard as the other exports: nothing happens while any required TTCN or XML field is
      // unset.
      return;
    }

    String outputDirectory = ttcnOutputDirectoryTextField.getText().trim();
    String xslFile = ttcnXslFileTextField.getText().trim();
    try{
      // TTCN reads the input XML file directly, so no intermediate file is written for this
      // export, though checkTTCNData still requires the intermediate fields.
      String inputXmlFile = xmlFileTextField.getText().trim();
      application.generateTTCN(inputXmlFile, xslFile, outputDirectory);
      String message = "TTCN transformation completed.";
      message += " The generated files are located in: " + outputDirectory;
      showMessage(message);
    }
    catch(Exception exception){
      // Only the exception text is posted here; no stack trace is printed.
      showMessage("UCM to TTCN: " + exception.toString());
    }

  }

  /**
   * Handles the generate command for MSC. Fetches the data from widgets then makes the call to
   * the generator in the application. Then posts a status message.
   */
  private void handleGenerateMSCEvent(){
    if(!checkMSCData()){
      // Leaves without a message while any MSC or XML field is unset.
      return;
    }

    String xslFile = mscXslFileTextField.getText().trim();
    // Passed to the generator as typed; unlike the XMI path, no file name is joined to it.
    String outputDirectory = mscOutputDirectoryTextField.getText().trim();

    try{
      // Each MSC export regenerates the intermediate XML first; a failure there skips generateMSC
      // and lands in the catch below.
      String xmlFile = generateIntermediateXMLFile();
      application.generateMSC(xmlFile, xslFile, outputDirectory);
      // The message does not include the output path, unlike the XMI and TTCN messages.
      String message = "Successfully generated MSC files";
      showMessage(message);
    }
    catch(Exception exception){
      showMessage("UCM to MSC: " + exception.toString());
    }
  }

  /*
  * Handles the triggering of event specific to buttons. Parses the event based on its identifier until
  * that identifier is understood. Each button has its own specific identifier.
  */
  public void handleButtonActionEvent(String button){
    // Check the identifier to cover all possible buttons
    // XML pane
    if(button.equals(XMLBrowseButton)){
      // A new input file affects every export, so all three panes are rechecked after the dialog
      // closes.
      showBrowseDialog(JFileChooser.FILES_ONLY,
                       "Please locate the input XML file exported by UCMNav",
                       xmlFileTextField);
      checkMSCData();
      checkXMIData();
      checkTTCNData();
    }
    else if(button.equals(XMLIntermediateFileDirectoryBrowseButton)){
      showBrowseDialog(JFileChooser.DIRECTORIES_ONLY,
                       "Please select the directory that will contain the intermediate XML file",
                       xmlIntermediateFileDirectoryTextField);
      checkMSCData();
      checkXMIData();
      checkTTCNData();
    }
    else if(button.equals(XMLCustomizerXslBrowseButton)){
      // No check follows because the customizer sheet is optional and not part of any pane's
      // validation.
      showBrowseDialog(JFileChooser.FILES_ONLY,
                       "Please select the XSL sheet to use for message customization",
                       xmlCustomizeXslTextField);
    }
    // XMI
    else if(button.equals(XMIOutputDirectoryBrowseButton)){
      showBrowseDialog(JFileChooser.DIRECTORIES_ONLY,
                       "Please select the directory that will contain the XMI output",
                       xmiOutputDirectoryTextField);
      checkXMIData();
    }
    else if(button.equals(XMIXslBrowseButton)){
      // An empty title leaves the dialog title blank.
      showBrowseDialog(JFileChooser.FILES_ONLY,
                       "",
                       xmiXslFileTextField);
      checkXMIData();
    }
    else if(button.equals(XMIGenerateButton)){
      // Generate buttons go straight to their handlers, which run their own check again before
      // doing any work.
      handleGenerateXMIEvent();
    }
    // TTCN
    else if(button.equals(TTCNXslBrowseButton)){
      showBrowseDialog(JFileChooser.FILES_ONLY,
                       "",
                       ttcnXslFileTextField);
      checkTTCNData();
    }
    else if(button.equals(TTCNOutputBrowseButton)){
      showBrowseDialog(JFileChooser.DIRECTORIES_ONLY,
                       "",
                       ttcnOutputDirectoryTextField);
      checkTTCNData();
    }
    else if(button.equals(TTCNGenerateButton)){
      handleGenerateTTCNEvent();
    }
    //MSC
    else if(button.equals(MSCOutputDirectoryBrowseButton)){
      showBrowseDialog(JFileChooser.DIRECTORIES_ONLY,
                       "",
                       mscOutputDirectoryTextField);
      checkMSCData();
    }
    else if(button.equals(MSCXslBrowseButton)){
      showBrowseDialog(JFileChooser.FILES_ONLY,
                       "",
                       mscXslFileTextField);
      checkMSCData();
    }
    else if(button.equals(MSCGenerateButton)){
      handleGenerateMSCEvent();
    }
    else{
      // Reached when an identifier matches no constant above; the event is reported on standard
      // error and otherwise ignored.
      System.err.println("The button event identifier could not be traced to a specific button");
    }
  }

  /**
   * a widget event has happened on one of the widgets in the tree rooted by
   * one of the groups passed in as a parameter.
   * categorizes the call based on the widgets group and calls the method handling
   * specific to that group of widgets.
   * @param widgetGroup String - the identifier of the group to which the event belongs.
   * @param e AWTEvent - the event that was triggered.
   */
  public void handleWidgetEvent(String widgetGroup, AWTEvent e){
    //XML Pane
    if(widgetGroup.equals(XMLWidgetsGroup)){
      // Every group handler only revalidates; the event object is forwarded but its type or source
      // does not change what happens.
      xmlWidgetEvent(e);
    }
    else if(widgetGroup.equals(XMIWidgetsGroup)){
      xmiWidgetEvent(e);
    }
    else if(widgetGroup.equals(MSCWidgetsGroup)){
      mscWidgetEvent(e);
    }
    else if(widgetGroup.equals(TTCNWidgetsGroup)){
      ttcnWidgetEvent(e);
    }
    // this should never happen.
    else{
      // Any group string other than the four constants ends here and is reported on standard
      // error.
      System.err.println("The focus event could not be traced to a widgets group");
    }
  }

  // Checks if all the values have been entered for the MSC pane. once this verification
  // is successful, enables the MSC generate button.
  private boolean checkMSCData(){
    boolean isReady = false;

    // The && chain stops early: when the XML pane is incomplete the MSC fields are not read at
    // all; for example, an XSL field still holding "<Locate the XSL style sheet to apply>" fails
    // the startsWith("<") test and the result is false.
    isReady = checkXMLData() && !mscXslFileTextField.getText().trim().equals("") &&
              !mscXslFileTextField.getText().trim().startsWith("<") &&
              !mscOutputDirectoryTextField.getText().trim().equals("") &&
              !mscOutputDirectoryTextField.getText().trim().startsWith("<");
    // The button is set on every call, so clearing a field disables it again as well as enabling
    // it when ready.
    mscGenerateButton.setEnabled(isReady);
    return isReady;
  }

  // Performs a checkup on the TTCN pane. If the fields are filled in
  // (not empty and not a placeholder) the generate button is enabled.
  private boolean checkTTCNData(){
    boolean isReady = false;

    // Requires the XML pane plus both TTCN fields; any text beginning with "<", even a real path,
    // counts as unset.
    isReady = checkXMLData() && !ttcnOutputDirectoryTextField.getText().trim().equals("") &&
              !ttcnOutputDirectoryTextField.getText().trim().startsWith("<") &&
              !ttcnXslFileTextField.getText().trim().equals("") &&
              !ttcnXslFileTextField.getText().trim().startsWith("<");
    // Re-applied on each check, so the TTCN button tracks the fields in both directions.
    ttcnGenerateButton.setEnabled(isReady);
    return isReady;
  }

  // Binds together all the widgets that use XML input, checks their value
  private boolean checkXMLData(){
    boolean isReady = false;

    // Tests only that the text is present and not a prompt; whether the file or directory exists
    // is left to the transformation, which fails at generation time.
    isReady = !xmlFileTextField.getText().trim().equals("") &&
              !xmlFileTextField.getText().trim().startsWith("<") &&
              !xmlIntermediateFileDirectoryTextField.getText().trim().equals("") &&
              !xmlIntermediateFileDirectoryTextField.getText().trim().startsWith("<") &&
              !xmlIntermediateFileNameTextField.getText().trim().equals("") &&
              !xmlIntermediateFileNameTextField.getText().trim().startsWith("<");
    // Unlike the pane checks, this changes no widget state, which lets the three pane checks share
    // it.
    return isReady;
  }

  // Performs a checkup on the XMI pane. If the fields are filled in
  // (not empty and not a placeholder) the generate button is enabled.
  private boolean checkXMIData(){
    boolean isReady = false;

    // Needs the XML pane plus output directory, file name and XSL sheet; the diagram choice and
    // the selected tool play no part in readiness.
    isReady = checkXMLData() && !xmiOutputDirectoryTextField.getText().trim().equals("") &&
              !xmiOutputDirectoryTextField.getText().trim().startsWith("<") &&
              !xmiDesiredFileNameTextField.getText().trim().equals("") &&
              !xmiDesiredFileNameTextField.getText().trim().startsWith("<") &&
              !xmiXslFileTextField.getText().trim().equals("") &&
              !xmiXslFileTextField.getText().trim().startsWith("<");
    // Enables or disables the XMI button to match the result on every call.
    xmiGenerateXMIButton.setEnabled(isReady);
    return isReady;
  }

  /*
   * Handles events that have happened in any of the widgets of the XMI pane
   * by revalidating the pane and enabling the tool choice when diagrams are wanted.
   */
  public void xmiWidgetEvent(AWTEvent e){
    // Rechecks first so the generate button reflects the latest field contents.
    checkXMIData();
    // Ties the combo's enabled state to the "Yes" radio button, so any XMI event, including a
    // radio change, brings the two back in step.
    xmiTargetToolsComboBox.setEnabled(xmiDoDiagramsRadioButton.isSelected());
  }

  /*
   * Handles events that have happened in any of the widgets of the MSC pane
   * by revalidating the pane.
   */
  public void mscWidgetEvent(AWTEvent e){
    // MSC widgets only influence the MSC pane, so only its check runs.
    checkMSCData();
  }

  /*
   * Handles events that have happened in any of the widgets of the TTCN pane
   * by revalidating the pane.
   */
  public void ttcnWidgetEvent(AWTEvent e){
    // TTCN widgets only influence the TTCN pane, so only its check runs.
    checkTTCNData();
  }

  /*
   * Handles events that have happened in any of the widgets of the XML pane
   * by revalidating all the transformation panes.
   */
  public void xmlWidgetEvent(AWTEvent e){
    // All three exports depend on checkXMLData, so an XML-pane edit can enable or disable any of
    // the three buttons.
    checkMSCData();
    checkXMIData();
    checkTTCNData();
  }



  /**
   * Inner class that binds one button to its identifier; a separate instance is created per button
   * in jbInit.
   */
  class UCMExporterButtonActionListener implements ActionListener
  {
    UCMExporter adaptee;
    String button;
    UCMExporterButtonActionListener(UCMExporter adaptee, String button)
    {
      this.adaptee = adaptee;
      // The identifier is trimmed once here; the constants contain no spaces, so the stored value
      // still equals them in handleButtonActionEvent.
      this.button = button.trim();
    }

    /**
     * Every click forwards just the identifier; the ActionEvent itself is not passed on.
     */
    public void actionPerformed(ActionEvent event){
      adaptee.handleButtonActionEvent(button);
    }
  }

  /**
   * Routes each key callback to the frame under one widget group, so a single keystroke triggers
   * several revalidations.
   */
  static class UCMExporterWidgetKeyAdapter extends KeyAdapter
  {
    UCMExporter adaptee;
    String widgetGroup;
    UCMExporterWidgetKeyAdapter(UCMExporter adaptee, String widgetGroup)
    {
      this.adaptee = adaptee;
      // Trimmed once so the equals comparisons in handleWidgetEvent see the bare constant value.
      this.widgetGroup = widgetGroup.trim();
    }

    public void keyPressed(KeyEvent e){
      adaptee.handleWidgetEvent(widgetGroup, e);
    }

    /**
     * Listeners run before the text component's key bindings apply the typed character, so this
     * release callback is the one that sees the edited text.
     */
    public void keyReleased(KeyEvent e){
      adaptee.handleWidgetEvent(widgetGroup, e);
    }

    public void keyTyped(KeyEvent e){
      adaptee.handleWidgetEvent(widgetGroup, e);
    }
  }


  /**
   * Serves both action events (Enter in text fields, radio clicks, combo actions) and item events
   * from the combo box, sending each to the same group handler.
   */
  class UCMExporterWidgetActionAdapter implements ActionListener, ItemListener{
    UCMExporter adaptee;
    String widgetGroup;

    UCMExporterWidgetActionAdapter(UCMExporter adaptee, String widgetGroup){
      this.adaptee = adaptee;
      // The group string is stored as given; the values passed in jbInit are the unpadded
      // constants, so equals still matches.
      this.widgetGroup = widgetGroup;
    }

    public void actionPerformed(ActionEvent e){
      adaptee.handleWidgetEvent(widgetGroup, e);
    }

    /**
     * A combo selection change reports item events for the deselected and the newly selected
     * entry, so this can run twice for one pick.
     */
    public void itemStateChanged(ItemEvent e){
      adaptee.handleWidgetEvent(widgetGroup, e);
    }
  }


  /**
   * Static nested adapter that revalidates a pane whenever one of its widgets gains or loses
   * focus.
   */
  static class UCMExporterWidgetFocusAdapter extends FocusAdapter
  {
    UCMExporter adaptee;
    String widgetGroup;
    public UCMExporterWidgetFocusAdapter(UCMExporter adaptee, String widgetGroup)
    {
      this.adaptee = adaptee;
      this.widgetGroup = widgetGroup.trim();
    }

    /**
     * Entering a widget also revalidates, which refreshes button states after text was set by a
     * browse dialog.
     */
    public void focusGained(FocusEvent e){
      adaptee.handleWidgetEvent(widgetGroup, e);
    }

    /**
     * Leaving a field rechecks its pane, catching edits such as mouse pastes that raise no key
     * events.
     */
    public void focusLost(FocusEvent e){
      adaptee.handleWidgetEvent(widgetGroup, e);
    }
  }
}
