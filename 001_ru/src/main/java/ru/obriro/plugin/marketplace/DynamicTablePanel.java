/*
 * Swing panel for editing a list of marketplace URLs in a two-column table: a radio button that
 * marks the chosen row, and the URL. The first FREEZE_ROW_COUNT rows hold the predefined hosts.
 * Their URLs cannot be edited or deleted and are reset from PREDEFINED_HOSTS on load. The model,
 * renderer and editor all read the shared tableData list, and each change to it is followed by a
 * model change event. State is stored as an XML string through serializeToXML and
 * deserializeFromXML. A check button runs MarketplaceSiteChecker on the selected row in a modal
 * background task.
 */
package ru.obriro.plugin.marketplace;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.IconLoader;
import com.intellij.util.io.HttpRequests;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DynamicTablePanel extends JPanel {

  private static final Logger LOG = Logger.getInstance(DynamicTablePanel.class);

  /**
   * Limits the total row count, predefined rows included, and addNewRow refuses to go past it.
   */
  private static final int MAX_ROWS = 50;
  /**
   * Rows 0 to FREEZE_ROW_COUNT-1 are the predefined hosts, and the model, the delete button and
   * the deserializer all use this bound to keep them fixed.
   */
  private static final int FREEZE_ROW_COUNT = MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS.length;
  private static final String URL_REGEX = "^(https?|ftp)://[a-zA-Z0-9.-]+(:\\d+)?(/.*)?$";
  private static final Pattern URL_PATTERN = Pattern.compile(URL_REGEX);
  private static final Icon ADD_ICON = IconLoader.getIcon("/marketplace/icons/add.svg");
  private static final Icon REMOVE_ICON = IconLoader.getIcon("/marketplace/icons/remove.svg");
  private static final Icon REMOVE_DISABLED_ICON = IconLoader.getIcon("/marketplace/icons/remove_disabled.svg");

  private JTable table;
  private CustomTableModel tableModel;
  private List<TableRow> tableData;
  /**
   * Index of the chosen row. setSelectedRow keeps it in step with the rows' isSelected flags, and
   * deleteRow shifts it when rows above it are removed.
   */
  private int selectedRowIndex = 0;
  /**
   * URL of the row chosen when the panel was built. It is written into the XML and replaced only
   * by deserializeFromXML.
   */
  private String initialSelectedValue = "";
  private ButtonGroup radioGroup;
  private JButton delButton;
  private final String[] columnNames = {"Sel", "Marketplace URL"};

  /**
   * The order matters: the model created in initializeUI reads tableData, and saveInitialState
   * reads the row that initializeData chose.
   */
  public DynamicTablePanel() {
    initializeData();
    initializeUI();
    saveInitialState();
  }

  /**
   * Starts with the first two predefined hosts, the first one chosen. It indexes PREDEFINED_HOSTS
   * up to 1, so that array needs at least two entries.
   */
  private void initializeData() {
    tableData = new ArrayList<>();
    tableData.add(new TableRow(true, MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[0]));
    tableData.add(new TableRow(false, MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[1]));
    selectedRowIndex = 0;
  }

  private void initializeUI() {
    setLayout(new BorderLayout());
    setPreferredSize(new Dimension(364, 306));

    JButton addButton = new JButton(ADD_ICON);
    addButton.setPreferredSize(new Dimension(28, 28));
    addButton.setBorder(BorderFactory.createEmptyBorder());
    addButton.addActionListener(e -> addNewRow());

    delButton = new JButton(REMOVE_ICON);
    delButton.setPreferredSize(new Dimension(28, 28));
    delButton.setBorder(BorderFactory.createEmptyBorder());
    // Acts on the table's highlighted row, not the radio-chosen row. deleteRow itself rejects
    // predefined rows and edits in progress.
    delButton.addActionListener(e -> deleteRow(table.getSelectedRow()));
    delButton.setDisabledIcon(REMOVE_DISABLED_ICON);
    delButton.setEnabled(false);

    JButton checkButton = new JButton(MyBundle.message("settings.button.check.text"));
    checkButton.setPreferredSize(new Dimension(80, 28));
    checkButton.addActionListener(e -> {
      int row = table.getSelectedRow();
      if (row >= 0) {
        String url = tableData.get(row).content;
        // Turns the two HttpRequests timeouts from milliseconds into whole seconds for the wait
        // message. For example, 10000 + 60000 ms gives 70.
        int maxWaitTime = (HttpRequests.CONNECTION_TIMEOUT + HttpRequests.READ_TIMEOUT) / 1000;
        String header = MyBundle.message("settings.message.wait").formatted(maxWaitTime);
        // Cancellable modal task: run executes off the UI thread, and onSuccess runs back on the
        // UI thread only after run returns normally, so messages is filled before it is read.
        new Task.Modal(null, header, true) {
          List<MarketplaceSiteChecker.Message> messages;
          @Override
          public void run(@NotNull ProgressIndicator indicator) {
            messages = MarketplaceSiteChecker.check(url);
          }

          @Override
          public void onSuccess() {
            // check returns a single message, so the URL counts as valid only when that message is
            // IS_REACHABLE, the only happy-flow constant.
            boolean success = messages.stream().allMatch(MarketplaceSiteChecker.Message::isHappyFlow);
            StringBuilder sb = new StringBuilder(url)
              .append(" ").append(success ? MyBundle.message("settings.message.is_valid") : MyBundle.message("settings.message.is_not_valid"))
              .append("\n");
            messages.forEach(message -> sb.append(message.getMessage()).append("\n"));
            String validationResultHeader = MyBundle.message("settings.dialog.header.validation_result");
            if (success) {
              Messages.showInfoMessage(sb.toString(), validationResultHeader);
            } else {
              Messages.showErrorDialog(sb.toString(), validationResultHeader);
            }
          }
        }.queue();
      }
    });
    checkButton.setEnabled(false);

    tableModel = new CustomTableModel();
    table = new JTable(tableModel);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Устанавливаем рендереры и редакторы для колонок
    setupColumnRenderersAndEditors();

    // Устанавливаем ширину колонок
    setupColumnSizes();

    table.setTableHeader(null);
    table.setRowHeight(28);
    radioGroup = new ButtonGroup();

    table.setShowGrid(false);
    table.setIntercellSpacing(new Dimension(0, 0));

    // Delete is enabled only on non-predefined rows, and check on any selected row. Events that
    // are still adjusting are skipped, so the buttons update once per change.
    table.getSelectionModel().addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting()) {
        int selectedRowIndex = table.getSelectedRow();
        delButton.setEnabled(selectedRowIndex >= FREEZE_ROW_COUNT);
        checkButton.setEnabled(selectedRowIndex >= 0);
      }
    });
    // Fires when a cell editor starts or stops. Both buttons stay disabled during an edit, so a
    // row with an uncommitted value is neither deleted nor checked.
    table.addPropertyChangeListener("tableCellEditor", evt -> {
      int selectedRow = table.getSelectedRow();
      boolean isEditing = table.isEditing();
      delButton.setEnabled(!isEditing && selectedRow >= FREEZE_ROW_COUNT);
      checkButton.setEnabled(!isEditing && selectedRow >= 0);
    });

    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

    JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    controlPanel.add(addButton);
    controlPanel.add(delButton);

    add(controlPanel, BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);

    JPanel southControlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    southControlPanel.add(checkButton);
    add(southControlPanel, BorderLayout.SOUTH);
  }

  private void setupColumnRenderersAndEditors() {
    // Колонка с радио-кнопками
    TableColumn radioColumn = table.getColumnModel().getColumn(0);
    RadioButtonRenderer radioButtonRenderer = new RadioButtonRenderer();
    radioColumn.setCellRenderer(radioButtonRenderer);
    // The renderer draws column 0, and the editor handles clicks on it and commits them through
    // setValueAt.
    radioColumn.setCellEditor(new RadioButtonEditor());
  }

  private void setupColumnSizes() {
    TableColumnModel columnModel = table.getColumnModel();
    columnModel.getColumn(0).setPreferredWidth(30);  // Колонка с радио-кнопками
    columnModel.getColumn(0).setMaxWidth(40);        // Максимальная ширина для колонки с радио-кнопками
    // Вторая колонка (URL) будет занимать все доступное пространство
    columnModel.getColumn(1).setPreferredWidth(168);
  }

  private void saveInitialState() {
    // The range check stops an out-of-range index from throwing; in that case initialSelectedValue
    // stays empty.
    if (selectedRowIndex >= 0 && selectedRowIndex < tableData.size()) {
      initialSelectedValue = tableData.get(selectedRowIndex).content;
    }
  }

  private boolean isValidUrl(String url) {
    // Null, empty and whitespace-only input is rejected before matching. The value is trimmed only
    // for the test, and setValueAt stores it as typed.
    if (url == null || url.trim().isEmpty()) {
      return false;
    }
    Matcher matcher = URL_PATTERN.matcher(url.trim());
    return matcher.matches();
  }

  public void addNewRow() {
    // The limit counts every row, predefined ones included. With 50 rows, the dialog shows and
    // nothing is added.
    if (tableData.size() >= MAX_ROWS) {
      JOptionPane.showMessageDialog(this,
                                    "%s: %d".formatted(MyBundle.message("settings.message.exceed_table_size"), MAX_ROWS),
                                    MyBundle.message("settings.dialog.header.error"),
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    // New rows start unchosen, with a placeholder URL that the user edits in place. The
    // placeholder does not go through isValidUrl.
    TableRow newRow = new TableRow(false, "https://example.com/new");
    tableData.add(newRow);
    tableModel.fireTableDataChanged();
  }

  private void deleteRow(int rowIndex) {
    // Does nothing for predefined rows, for indexes past the end, for -1 when no row is
    // highlighted, and while any cell is being edited.
    if (rowIndex >= FREEZE_ROW_COUNT && rowIndex < tableData.size() && table.getEditingRow() == -1) {
      boolean wasSelected = tableData.get(rowIndex).isSelected;
      tableData.remove(rowIndex);

      // Removing the chosen row moves the choice back to row 0; removing a row above it moves its
      // index up by one.
      if (wasSelected) {
        setSelectedRow(0);
      } else if (rowIndex < selectedRowIndex) {
        // For example, with row 4 chosen, deleting row 2 leaves the same URL chosen, now at index
        // 3.
        selectedRowIndex--;
      }
      tableModel.fireTableDataChanged();
    }
  }

  /**
   * Makes rowIndex the only row whose isSelected is true, records it and refreshes the view;
   * out-of-range indexes change nothing. Choices made through the radio column and the reset done
   * by deleteRow both come through here.
   */
  public void setSelectedRow(int rowIndex) {
    if (rowIndex >= 0 && rowIndex < tableData.size()) {
      for (int i = 0; i < tableData.size(); i++) {
        tableData.get(i).isSelected = (i == rowIndex);
      }
      selectedRowIndex = rowIndex;
      tableModel.fireTableDataChanged();
    }
  }

  /**
   * Output is TableData with SelectedRow, InitialSelectedValue and a Rows list of Row elements.
   * Each Row has an index attribute and Selected and Content children, and the whole is indented
   * by two spaces. On any failure the method shows a dialog and returns null.
   */
  public String serializeToXML() {
    try {
      DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
      Document doc = docBuilder.newDocument();

      Element rootElement = doc.createElement("TableData");
      doc.appendChild(rootElement);

      Element selectedRowElement = doc.createElement("SelectedRow");
      selectedRowElement.setTextContent(String.valueOf(selectedRowIndex));
      rootElement.appendChild(selectedRowElement);

      Element initialValueElement = doc.createElement("InitialSelectedValue");
      initialValueElement.setTextContent(initialSelectedValue);
      rootElement.appendChild(initialValueElement);

      Element rowsElement = doc.createElement("Rows");
      rootElement.appendChild(rowsElement);

      for (int i = 0; i < tableData.size(); i++) {
        TableRow row = tableData.get(i);
        Element rowElement = doc.createElement("Row");
        // deserializeFromXML restores rows in document order and never reads this attribute.
        rowElement.setAttribute("index", String.valueOf(i));

        Element selectedElement = doc.createElement("Selected");
        selectedElement.setTextContent(String.valueOf(row.isSelected));
        rowElement.appendChild(selectedElement);

        Element contentElement = doc.createElement("Content");
        contentElement.setTextContent(row.content);
        rowElement.appendChild(contentElement);

        rowsElement.appendChild(rowElement);
      }

      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer transformer = transformerFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // Output property of the JDK's built-in transformer that sets the indent width used together
      // with INDENT.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      StringWriter writer = new StringWriter();
      transformer.transform(new DOMSource(doc), new StreamResult(writer));
      return writer.toString();
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this,
                                    "Serialization error: " + ex.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return null;
    }
  }

  /**
   * Rebuilds the table from XML in the shape serializeToXML writes, and null or blank input leaves
   * the current rows as they are. Any parse or structure error is logged and reported in a dialog.
   * Examples are a non-numeric SelectedRow, or a Row missing its Selected or Content child.
   */
  public void deserializeFromXML(String xmlString) {
    try {
        if (xmlString == null || xmlString.trim().isEmpty()) {
            return;
        }
      // Use DocumentBuilder to deserialize the xml string
      DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
      // The stored data never contains a DOCTYPE; refusing it blocks external entities
      docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
      Document doc = docBuilder.parse(new InputSource(new StringReader(xmlString)));

      // Existing rows are dropped before reading, so the rows come entirely from the XML.
      tableData.clear();
      radioGroup = new ButtonGroup();

      NodeList selectedRowList = doc.getElementsByTagName("SelectedRow");
      if (selectedRowList.getLength() > 0) {
        // The chosen index is taken as written and not checked against the per-row Selected flags.
        selectedRowIndex = Integer.parseInt(selectedRowList.item(0).getTextContent());
      }

      NodeList initialValueList = doc.getElementsByTagName("InitialSelectedValue");
      if (initialValueList.getLength() > 0) {
        initialSelectedValue = initialValueList.item(0).getTextContent();
      }

      NodeList rowList = doc.getElementsByTagName("Row");
      for (int i = 0; i < rowList.getLength(); i++) {
        Element rowElement = (Element) rowList.item(i);
        // Predefined rows take their URL from PREDEFINED_HOSTS, overwriting the stored one. A Row
        // at index 0 gets PREDEFINED_HOSTS[0], whatever its Content says.
        if (i < FREEZE_ROW_COUNT) {
          rowElement.getElementsByTagName("Content").item(0).setTextContent(MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[i]);
        }
        boolean selected = Boolean.parseBoolean(rowElement.getElementsByTagName("Selected").item(0).getTextContent());
        String content = rowElement.getElementsByTagName("Content").item(0).getTextContent();
        tableData.add(new TableRow(selected, content));
      }

      // One full refresh after all rows are added.
      tableModel.fireTableDataChanged();
    } catch (Exception ex) {
      LOG.warn("Deserialization error", ex);
      JOptionPane.showMessageDialog(this,
                                    "Internal working file is damaged. Try 'Invalidate Caches and Restart'.",
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  // Внутренний класс для представления строки таблицы
  static class TableRow {
    /**
     * Value of column 0. setSelectedRow sets it true on one row and false on all the others.
     */
    boolean isSelected;
    /**
     * Value of column 1, the marketplace URL.
     */
    String content;

    TableRow(boolean isSelected, String content) {
      this.isSelected = isSelected;
      this.content = content;
    }
  }

  // Класс для рендеринга радио-кнопок в таблице
  class RadioButtonRenderer implements TableCellRenderer {
    /**
     * One radio button is reused for every cell. Each call sets its state and wraps it in a new
     * panel that centres it.
     */
    private final JRadioButton radioButton;

    public RadioButtonRenderer() {
      radioButton = new JRadioButton();
      radioButton.setHorizontalAlignment(SwingConstants.CENTER);
      radioButton.setVerticalAlignment(SwingConstants.CENTER);
      radioButton.setMargin(new Insets(1, 1, 1, 1));
      radioButton.setPreferredSize(new Dimension(20, 20));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // getValueAt returns a Boolean for column 0, which is what this cast expects.
      radioButton.setSelected((Boolean) value);
      // Центрируем радио-кнопку в ячейке
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setPreferredSize(new Dimension(28, 28));
      panel.add(radioButton);
      // Uses the table's selection colour so the radio cell blends with the rest of a highlighted
      // row.
      if (isSelected) {
        panel.setBackground(table.getSelectionBackground());
        radioButton.setBackground(table.getSelectionBackground());
      } else {
        panel.setBackground(table.getBackground());
        radioButton.setBackground(table.getBackground());
      }
      return panel;
    }
  }

  // Класс для редактирования радио-кнопок в таблице
  class RadioButtonEditor extends DefaultCellEditor {
    private final JRadioButton radioButton;

    public RadioButtonEditor() {
      // DefaultCellEditor needs a delegate component. The JCheckBox only satisfies the
      // constructor, while the radio button provides both the UI and the value.
      super(new JCheckBox());
      radioButton = new JRadioButton();
      // A click ends the edit at once, so the table reads getCellEditorValue and passes it to
      // setValueAt. The listener also calls setSelectedRow if the table still reports an editing
      // row.
      radioButton.addActionListener(e -> {
        fireEditingStopped();
        int editingRow = table.getEditingRow();
        if (editingRow >= 0 && editingRow < tableData.size()) {
          setSelectedRow(editingRow);
        }
      });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      radioButton.setSelected((Boolean) value);
      // Центрируем радио-кнопку в ячейке
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setPreferredSize(new Dimension(28, 28));
      panel.add(radioButton);
      panel.setBackground(table.getBackground());
      radioButton.setBackground(table.getBackground());
      return panel;
    }

    @Override
    public Object getCellEditorValue() {
      // Clicking an already chosen button can report false. setValueAt then only refreshes, so the
      // row stays chosen.
      return radioButton.isSelected();
    }
  }

  class CustomTableModel extends AbstractTableModel {
    @Override
    public int getRowCount() {
      // The row count reads tableData directly, so each list change needs a fire call to reach the
      // view.
      return tableData.size();
    }

    @Override
    public int getColumnCount() {
      return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
      return columnNames[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      TableRow row = tableData.get(rowIndex);
      switch (columnIndex) {
        case 0: return row.isSelected;
        case 1: return row.content;
        default: return null;
      }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
      if (rowIndex < 0 || rowIndex >= tableData.size()) {
        return;
      }

      TableRow row = tableData.get(rowIndex);

      // A true value makes this the only chosen row. A false one changes nothing but still
      // refreshes, so the radio button redraws from the row data.
      if (columnIndex == 0) { // Колонка с радио-кнопками
        boolean newValue = (Boolean) value;
        if (newValue) {
          setSelectedRow(rowIndex);
        }
        fireTableDataChanged();
      } else if (columnIndex == 1 && rowIndex >= FREEZE_ROW_COUNT) {
        String newValue = (String) value;
        // An invalid URL shows an error and returns, keeping the previous content.
        if (!isValidUrl(newValue)) {
          JOptionPane.showMessageDialog(table, MyBundle.message("settings.message.wrong_format"),
                                        MyBundle.message("settings.dialog.header.validation_error"), JOptionPane.ERROR_MESSAGE);
          return;
        }
        row.content = newValue;
        fireTableCellUpdated(rowIndex, columnIndex);
      }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      if (columnIndex == 0) return true; // Радио-кнопки всегда редактируемы
      if (columnIndex == 1) return rowIndex >= FREEZE_ROW_COUNT;  // Вторая колонка редактируема только для строк с индексом не меньше FREEZE_ROW_COUNT
      return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      if (columnIndex == 0) return Boolean.class; // Для радио-кнопок
      return String.class;
    }
  }
}
