/*
 * Two-pane selector whose upper and lower label providers are built by reflection from one
 * provider class. Above the lists is a read-only combo that sets an integer mode; changing it
 * refills the lists from the stored collection. The constructor puts the dialog into
 * SwitchableLabelProvider's static field, so providers can reach the mode through getDialog. An
 * optional description part follows the lower list's selection. The lower list can also drop
 * entries whose label, and optionally image, repeats an earlier entry.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.view.part.ShowDescriptionPart;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.dialogs.TwoPaneElementSelector;

/**
 * A dialog containing a combo box used to change between modes. Format is
 * inherited from TwoPaneElementSelector.
 * 
 */
public abstract class SwitchableTwoPaneDialog extends TwoPaneElementSelector {

  /**
   * Read by createDialogArea and createLowerList, so setCreateDescriptionArea only takes effect if
   * it is called before open.
   */
  private boolean createDescriptionArea = true;

  /**
   * Index into the getSwitchModeDescriptions array, not the switchMode value of an entry.
   */
  int mode = 0;

  /**
   * A null or empty collection makes open return CANCEL without showing the window.
   */
  private Collection elements = null;

  Combo modeCombo = null;

  boolean dontShowDuplicatesInLowerList;

  boolean considerImagesInLowerList;

  /**
   * A separate lower-list provider used only to compare labels and images when removing
   * duplicates; null unless duplicates are hidden.
   */
  private ILabelProvider lowerListRenderer = null;

  private ShowDescriptionPart descriptionText = null;

  public SwitchableTwoPaneDialog(Shell parent, Class renderer, Collection input) throws Exception {
    this(parent, renderer, input, false, false);
  }

  // the renderer class needs a constructor taking a boolean (true = upper list)
  public SwitchableTwoPaneDialog(Shell parent, Class renderer, Collection input, boolean dontShowDuplicatesInLowerList,
      boolean considerImagesInLowerList) throws IllegalArgumentException, SecurityException, InstantiationException, IllegalAccessException,
      InvocationTargetException, NoSuchMethodException {

    // Reflection failures propagate as the declared exceptions, and a class that is not an
    // ILabelProvider fails the cast with ClassCastException.
    super(parent, (ILabelProvider) renderer.getConstructor(new Class[] { Boolean.TYPE }).newInstance(new Object[] { Boolean.TRUE }),
        (ILabelProvider) renderer.getConstructor(new Class[] { Boolean.TYPE }).newInstance(new Object[] { Boolean.FALSE }));
    // The field is static, so only one dialog can be reachable from the providers at a time.
    SwitchableLabelProvider.dialog = this;
    this.elements = input;
    this.dontShowDuplicatesInLowerList = dontShowDuplicatesInLowerList;
    this.considerImagesInLowerList = considerImagesInLowerList;
    if (dontShowDuplicatesInLowerList) {
      lowerListRenderer = (ILabelProvider) renderer.getConstructor(new Class[] { Boolean.TYPE }).newInstance(new Object[] { Boolean.FALSE });
    }
    // An empty filter then matches nothing instead of listing every element.
    setMatchEmptyString(false);
  }

  public int open() {
    if ((elements == null) || elements.isEmpty()) {
      return Window.CANCEL;
    }
    // Copies the collection into the selector's element array each time the dialog opens.
    setElements(getElements().toArray());
    return super.open();
  }

  protected abstract SwitchModeDescription[] getSwitchModeDescriptions();

  class SwitchModeDescription {

    public SwitchModeDescription(int mode, String label, boolean chosenAsDefault) {
      switchMode = mode;
      this.label = label;
      isDefault = chosenAsDefault;
    }

    int switchMode;

    String label;

    boolean isDefault;
  }

  // create message area as parent to allow making a combo box for the modes
  protected Label createMessageArea(Composite composite) {
    Composite parent = new Composite(composite, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    parent.setLayout(gridLayout);    
    
    Composite comboComp = new Composite(parent, SWT.NONE);
    GridLayout comboLayout = new GridLayout(2, false);
    comboComp.setLayout(comboLayout);

    modeCombo = new Combo(comboComp, SWT.READ_ONLY);
    modeCombo.setLayoutData(new GridData(5));

    // If no entry is marked default, defIndex stays -1, select(-1) is ignored and mode keeps its
    // value. If several entries are marked, the last one wins.
    int defIndex = -1;
    SwitchModeDescription[] desc = getSwitchModeDescriptions();
    for (int i = 0; i < desc.length; i++) {
      modeCombo.add(desc[i].label);
      if (desc[i].isDefault) {
        defIndex = i;
        mode = defIndex;
      }
    }
    modeCombo.select(defIndex);
    modeCombo.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        // The new mode is stored first, so the providers see it while the lists are refilled and
        // the selection handling is rerun.
        mode = modeCombo.getSelectionIndex();
        setListElements(getElements().toArray());
        handleSelectionChanged();

      }
    });

    Label inListLabel = new Label(comboComp, SWT.NONE);
    // Placed beside the combo, so the mode reads as applying to the upper list.
    inListLabel.setText(" in upper list");
    inListLabel.setLayoutData(new GridData(5));

    final Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    separator.setLayoutData(gridData);

    // The superclass's message label goes into the new composite, below the combo row and the
    // separator.
    return super.createMessageArea(parent);
  }

  protected void handleSelectionChanged() {

    super.handleSelectionChanged();

    if (createDescriptionArea) {
      updateDescriptionArea();
    }

  }

  protected void setListElements(Object[] elements) {

    super.setListElements(elements);

  }

  protected Table createLowerList(Composite parent) {
    Table lowerList = super.createLowerList(parent);
    if (createDescriptionArea) {
      // The description also tracks direct clicks in the lower list, not only changes made through
      // the upper list.
      lowerList.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
          updateDescriptionArea();
        }
      });
    }
    return lowerList;
  }

  public Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    if (createDescriptionArea) {
      descriptionText = new ShowDescriptionPart(composite);
    }
    return composite;
  }

  public void updateDescriptionArea() {
    if (descriptionText != null) {
      // Passes the lower selection, which can be null when nothing is selected.
      descriptionText.updateDescriptionArea(getLowerSelectedElement());
    }

  }

  // *************************************************************
  // Getter, Setter
  // *************************************************************
  // **************************************************************
  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * @return The elements
   */
  public Collection getElements() {
    return elements;
  }

  /**
   * @param elements
   *          the elements to set
   */
  public void setElements(Collection elements) {
    // Keeps the collection for mode switches and open, then fills the selector through the
    // superclass's array overload.
    this.elements = elements;
    setElements(elements.toArray());
  }

  // overwritten to remove duplicates if specified
  public Object[] getFoldedElements(int index) {
    
    // Keeps the first entry for each label. For example, lower entries labelled A, B, A become A,
    // B. With considerImagesInLowerList, two A entries with different images both stay. Each entry
    // is compared with every entry already kept.
    if (this.dontShowDuplicatesInLowerList) {
      Object[] objects = super.getFoldedElements(index);
      List list = new ArrayList();
      if (objects != null) {
        for (int i = 0; i < objects.length; i++) {
          boolean include = true;
          String newS = lowerListRenderer.getText(objects[i]);
          Iterator iterator = list.iterator();
          Object oldO = null;
          while (iterator.hasNext()) {
            oldO = iterator.next();

            if (newS.equals(lowerListRenderer.getText(oldO))) {
              if (this.considerImagesInLowerList) {
                if (lowerListRenderer.getImage(objects[i]).equals(lowerListRenderer.getImage(oldO))) {
                  include = false;
                  break;
                }
              } else {
                include = false;
                break;
              }
            }
          }
          if (include) {
            list.add(objects[i]);
          }
        }
      }
      return list.toArray();
    }
    return super.getFoldedElements(index);
  }

  /**
   * Must be called before the dialog is opened.
   */
  public void setCreateDescriptionArea(boolean value) {
    this.createDescriptionArea = value;
  }

}
