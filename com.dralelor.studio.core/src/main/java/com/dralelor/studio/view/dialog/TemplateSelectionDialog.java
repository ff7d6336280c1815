/*
 * Tree dialog rooted at the server singleton that hides everything except cartridges, template
 * registries, template folders and templates. getResult yields a value only when a template itself
 * was chosen.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistry;
import com.dralelor.studio.core.common.BeehiveLocaleDependendFolder;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.core.template.CartridgeTemplateRegistry;
import com.dralelor.studio.ui.viewsupport.BeehiveContentProvider;
import com.dralelor.studio.ui.viewsupport.BeehiveElementSorter;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TemplateSelectionDialog extends TreeViewerSelectionDialog {

  List cartridges;

  /**
   * Constructor: TemplateSelectionDialog
   * 
   * @param parent
   * @param cartridges
   */
  public TemplateSelectionDialog(Shell parent, List cartridges) {
    super(parent, new BeehiveContentProvider(), new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY), BeehiveServer.getInstance());
    // Adds resize and maximize to the inherited shell style.
    this.setShellStyle(this.getShellStyle() | SWT.RESIZE | SWT.MAX);
    this.cartridges = cartridges;
  }

  protected Control createDialogArea(Composite parent) {

    // The shell title is set before the superclass builds the area.
    this.getShell().setText("Select Template");
    Composite composite = (Composite) super.createDialogArea(parent);

    this.getTreeViewer().addFilter(new ViewerFilter() {

      // Locale-dependent folders pass unless they are BeehiveLocaleDependendElementRegistry
      // instances. Any element that is rejected is hidden together with everything under it.
      public boolean select(Viewer viewer, Object parentElement, Object element) {

        // show only cartridges, template folders and templates
        if ((element instanceof CartridgeTemplate) || (element instanceof CartridgeTemplateRegistry)
            || ((element instanceof BeehiveLocaleDependendFolder) && (!(element instanceof BeehiveLocaleDependendElementRegistry)))
            || (element instanceof Cartridge)) {
          return true;
        }
        return false;
      }

    });

    this.getTreeViewer().setSorter(new BeehiveElementSorter());

    return composite;
  }

  public CartridgeTemplate getTemplate() {
    // getResult below yields only a CartridgeTemplate or null, so this cast cannot fail.
    return (CartridgeTemplate) this.getResult();
  }

  public Object getResult() {
    // Choosing a cartridge or folder gives null, so callers see a result only when a template was
    // picked.
    Object res = super.getResult();
    if (res instanceof CartridgeTemplate) {
      return res;
    }
    return null;
  }

}
