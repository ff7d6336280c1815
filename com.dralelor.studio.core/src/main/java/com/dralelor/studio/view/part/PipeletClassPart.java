/*
 * Builds a three-column form for a pipelet's Java class: a class name field, a package field with
 * a package browser, and a superclass field prefilled with
 * com.dralelor.beehive.core.capi.pipeline.Pipelet and a type browser seeded with that type. Key
 * and focus listeners give feedback per field through setError, setStatus and setOK, while
 * validateForm runs the whole ordered chain of checks. init loads the package from the pipelet's
 * stored property and suggests a class name from its DisplayName until the user types one.
 * synchronizeProperties writes the name, the qualified class name and the superclass back to the
 * pipelet. getFullClassName joins package and name and is the key for every existing-class lookup.
 */
package com.dralelor.studio.view.part;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.util.JavaTools;
import com.dralelor.studio.view.dialog.HierarchyScopeTypeSelectionDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

public class PipeletClassPart extends PipeletViewPart implements IHelpAssigned {
	public static final String HELP_ID = "com.dralelor.studio.core.pipeletClassPart"; //$NON-NLS-1$
	
	protected Text pipeletName;
	protected Text pipeletPackage;
	protected Button browsePackageButton;	
	protected Text superClass;
	protected Button browseSuperClassButton;
	/**
	 * Controls only the checks in the focus-lost handlers and in synchronizeProperties.
	 * validateForm and init look for an existing class whatever this flag says.
	 */
	protected boolean checkExistingClasses = false;
	/**
	 * Set at the end of the first init, so the stored package is loaded once and later inits keep
	 * what the user typed.
	 */
	protected boolean alreadyInitialized = false;
	
	/**
	 * Flag to indicate if the name has been edited.
	 */
	protected boolean classNameEdited = false;
		
	/**
	 * @param parent the parent composite that will hold this part. This
	 *            composite must already be initialized with the
	 *            appropriate layout manager.
	 * @param checkExistingClasses true, to enable checking for existing class, false disables class checking.
	 * @param runnableContext the context used to execute runnables within 
	 */
	public PipeletClassPart(Composite parent, boolean checkExistingClasses, IRunnableContext runnableContext) {
		super(parent, runnableContext); 
		this.checkExistingClasses = checkExistingClasses;
	}
	
	
	public void createControl(Composite parent) {
		GridLayout layout = new GridLayout();
		// Each row has three cells: a label, a field, and a browse button or a filler label.
		layout.numColumns = 3;
		parent.setLayout(layout);
		Label pipeletNameLabel = new Label(parent, SWT.NONE);
		pipeletNameLabel.setText(Messages.getString("PipeletClassPart.Pipelet_Class_Name")); //$NON-NLS-1$
		pipeletName = new Text(parent, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		this.pipeletName.setLayoutData(gd);
		// Fills the third cell so that the package row starts in the first column.
		new Label(parent, SWT.NONE);
		
		pipeletName.addFocusListener(new FocusListener() {
			
			public void focusGained(FocusEvent event) {
			}
			
			public void focusLost(FocusEvent event) {
				// A blank or whitespace-only name is reported first, so no lookup is made for it.
				if (pipeletName.getText().trim().equals("")) { //$NON-NLS-1$
					setError(Messages.getString("PipeletClassPart.No_Class_Name")); //$NON-NLS-1$
					return;
				}
				if (!checkExistingClasses) {
					return;
				}
				try {
					// For package com.acme and name Foo this looks up com.acme.Foo. A match sets
					// an error, and this handler never clears it.
					if (getPipelet().getJavaProject().findType(getFullClassName()) != null) {
						setError(Messages.getString("PipeletClassPart.Class_Exists_1")+getFullClassName()+Messages.getString("PipeletClassPart.Class_Exists_2")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} catch (JavaModelException e) {
					BeehivePlugin.log(e);
				}
			}
		});
		
		pipeletName.addKeyListener(new KeyListener() {
			
			public void keyPressed(KeyEvent e) {
			}
			
			public void keyReleased(KeyEvent event) {
				// Any key release marks the name as edited, even navigation keys, which stops init
				// from replacing it with a suggestion.
				classNameEdited = true;
				// Replaces the current status on every key release, including an OK status for a
				// valid name.
				setStatus(JavaConventions.validateJavaTypeName(pipeletName.getText()));
			}
		});
		
		
		Label pipeletPackageLabel = new Label(parent, SWT.NONE);
		pipeletPackageLabel.setText(Messages.getString("PipeletClassPart.Package_Name")); //$NON-NLS-1$
		pipeletPackage = new Text(parent, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.pipeletPackage.setLayoutData(gd);
		pipeletPackage.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent event) {
			}

			public void keyReleased(KeyEvent event) {
				// An empty package means the default package, so nothing is validated and the
				// current status is kept.
				if (pipeletPackage.getText().equals("")) { //$NON-NLS-1$
					return;
				}
				
				IStatus status = JavaConventions.validatePackageName(pipeletPackage.getText());

				if (!status.isOK()) {
					setError(status.getMessage());
				} else {
					// A valid package gives OK only if the class name is also valid; otherwise the
					// status is reset with null.
					if (JavaConventions.validateJavaTypeName(pipeletName.getText()).isOK()) { 
						setOK();
					} else {
						setStatus(null);
					}
				}
				
			}
			
		});
		pipeletPackage.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {}

			public void focusLost(FocusEvent e) {
				if (!checkExistingClasses) {
					return;
				}
				try {
					// This lookup goes through the cartridge's project, while the class-name
					// handler uses getPipelet().getJavaProject().
					if (getPipelet().getCartridge().getBeehiveProject().getJavaProject().findType(getFullClassName()) != null) {
						setError(Messages.getString("PipeletClassPart.Class_Exists_1")+getFullClassName()+Messages.getString("PipeletClassPart.Class_Exists_2")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} catch (JavaModelException jme) {
					BeehivePlugin.log(jme);
				}
				
			}
		});
		
		browsePackageButton = new Button(parent, SWT.NONE);
		browsePackageButton.setText(Messages.getString("PipeletClassPart.Browse")); //$NON-NLS-1$
		browsePackageButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				try {

					SelectionDialog dialog = JavaUI.createPackageDialog(
						getControl().getShell(),
						getPipelet().getCartridge().getBeehiveProject().getJavaProject(),
						0);
					dialog.setTitle(Messages.getString("PipeletClassPart.Package")); //$NON-NLS-1$
					dialog.setMessage(Messages.getString("PipeletClassPart.Choose_Package")); //$NON-NLS-1$
					dialog.open();
					// Cancelling leaves the package text unchanged.
					if (dialog.getReturnCode() != Window.OK) {
						return;
					}
					Object[] result = dialog.getResult();
					IPackageFragment packg = null;
					if (result != null && result.length > 0) {
						// Only the first selected package is used.
						packg = (IPackageFragment) result[0];
					}
					if (packg != null) {
						pipeletPackage.setText(packg.getElementName());
					}
				} catch (JavaModelException e1) {
					BeehivePlugin.log(e1);
				}
			}
		});

		Label superClassLabel = new Label(parent, SWT.NONE);
		superClassLabel.setText(Messages.getString("PipeletClassPart.Super_Class")); //$NON-NLS-1$
		superClass = new Text(parent, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.superClass.setLayoutData(gd);
		superClass.setText("com.dralelor.beehive.core.capi.pipeline.Pipelet"); //$NON-NLS-1$
		superClass.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {
				// An empty superclass is skipped here. synchronizeProperties then stores the
				// Pipelet class name instead.
				if (superClass.getText().equals("")) { //$NON-NLS-1$
					return;
				}
				try {
					IType superType = getPipelet().getCartridge().getBeehiveProject().getJavaProject().findType(superClass.getText());

					if (superType == null) {
						setError(Messages.getString("PipeletClassPart.Invalid_Super_Class_1")+superClass.getText()+Messages.getString("PipeletClassPart.Invalid_Super_Class_2")); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						// Passes the entered type and the Pipelet type to JavaTools.isSubTypeOf. A
						// false result reports an error that names both.
						if (!JavaTools.isSubTypeOf(getPipelet().getCartridge().getBeehiveProject().getJavaProject(), superType, 
								getPipelet().getCartridge().getBeehiveProject().getJavaProject().findType("com.dralelor.beehive.core.capi.pipeline.Pipelet"))) {  //$NON-NLS-1$
							setError(Messages.getString("PipeletClassPart.Invalid_Super_Class_3")+superClass.getText()+Messages.getString("PipeletClassPart.Invalid_Super_Class_4")+"com.dralelor.beehive.core.capi.pipeline.Pipelet"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						} else {
							// A valid superclass gives OK only once a class name exists; the name
							// is not trimmed here.
							if (pipeletName.getText().equals("")) { //$NON-NLS-1$
								setStatus(null);
							} else {
								setOK();
							}
						}
					}
					
				} catch (JavaModelException e1) {
					BeehivePlugin.log(e1);
				}
			}

			public void focusGained(FocusEvent e) {
			}
		});
		browseSuperClassButton = new Button(parent, SWT.NONE);
		browseSuperClassButton.setText(Messages.getString("PipeletClassPart.Browse")); //$NON-NLS-1$
		browseSuperClassButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				try {
					HierarchyScopeTypeSelectionDialog dialog = new HierarchyScopeTypeSelectionDialog(
							getControl().getShell(), getRunnableContext(), getPipelet().getJavaProject(),
							getPipelet().getJavaProject().findType("com.dralelor.beehive.core.capi.pipeline.Pipelet")); //$NON-NLS-1$
					
					dialog.setTitle("Choose the Super Type of this Pipelet"); //$NON-NLS-1$
					
					if (dialog.open() == Window.OK) {
						// Only the first chosen type is used. setText does not fire the focus-lost
						// check, so the status is just reset.
						IType selectedType = (IType)dialog.getResult()[0];
						if (selectedType != null) {
							superClass.setText(selectedType.getFullyQualifiedName());
							setStatus(null);
						}
					}
				} catch (JavaModelException jme) {
					BeehivePlugin.log(jme);
				} catch (InvocationTargetException ite) {
					BeehivePlugin.log(ite);
				}
			}
		});
		
	}

	public void validateForm() {
		// Checks run in this order: blank name, name syntax, package syntax, existing class,
		// resolvable superclass, Pipelet subtype. The first failure returns, so only one message
		// shows.
		super.validateForm();
		
		// is class name set?
		try {
			if (pipeletName.getText().trim().equals("")) { //$NON-NLS-1$
				setError(Messages.getString("PipeletClassPart.No_Class_Name")); //$NON-NLS-1$
				return;
			} 

			// is class name valid?
			IStatus status = JavaConventions.validateJavaTypeName(pipeletName.getText());
			if (!status.isOK()) {
				setStatus(status);
				return;
			}
			
			// is package name valid if specified?
			if (!"".equals(pipeletPackage.getText())) {
				IStatus packageStatus = JavaConventions.validatePackageName(pipeletPackage.getText());
				if (!packageStatus.isOK()) {
					setStatus(packageStatus);
					return;
				}
			}
			
			// does pipelet class already exists?
			if (getPipelet().getJavaProject().findType(getFullClassName()) != null) {
				setError(Messages.getString("PipeletClassPart.Class_Exists_1")+getFullClassName()+Messages.getString("PipeletClassPart.Class_Exists_2")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			
			// is the super class a known type?
			IType superType = getPipelet().getCartridge().getBeehiveProject().getJavaProject().findType(superClass.getText());
			if (superType == null) {
				setError(Messages.getString("PipeletClassPart.Invalid_Super_Class_1")+superClass.getText()+Messages.getString("PipeletClassPart.Invalid_Super_Class_2")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			
			// super class is a valid super type of a pipelet?
			if (!JavaTools.isSubTypeOf(getPipelet().getCartridge().getBeehiveProject().getJavaProject(), 
										superType, 
										getPipelet().getCartridge().getBeehiveProject().getJavaProject().findType("com.dralelor.beehive.core.capi.pipeline.Pipelet"))) {  //$NON-NLS-1$
				setError(Messages.getString("PipeletClassPart.Invalid_Super_Class_3")+superClass.getText()+Messages.getString("PipeletClassPart.Invalid_Super_Class_4")+"com.dralelor.beehive.core.capi.pipeline.Pipelet"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return;
			}
			
			setOK();
			
		} catch (JavaModelException jme) {
			// A Java model failure during any lookup becomes the form error.
			setError(jme.getLocalizedMessage());
		}
		
	}
	
	public void synchronizeProperties() {

		// When the name is empty, a suggested name is filled in. The next block reads the text
		// again, so the suggestion reaches the pipelet in the same call.
		if (pipeletName.getText().equals("")) { //$NON-NLS-1$
			String suggestedName = getSuggestedClassName();
			if (!suggestedName.equals("")) { //$NON-NLS-1$
				setStatus(null);
				pipeletName.setText(suggestedName);
			}
			
		} else {
			// This short identifying name is replaced below by the qualified name whenever the
			// name is not blank.
			getPipelet().setIdentifyingName(pipeletName.getText());
		}
		
		// A non-blank name always makes the qualified name non-blank, so the second test matters
		// only when the name text is untrimmed.
		if (!pipeletName.getText().trim().equals("") && !getFullClassName().trim().equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
			getPipelet().getDPipelet().setPipeletName(pipeletName.getText());
			getPipelet().setClassName(getFullClassName());
			/** Pipelet identifying key is full qualified name */
			getPipelet().setIdentifyingName(getFullClassName());

			if (checkExistingClasses) {
				try {
					if (getPipelet().getJavaProject().findType(getFullClassName()) != null) {
						setError(Messages.getString("PipeletClassPart.Class_Exists_1")+getFullClassName()+Messages.getString("PipeletClassPart.Class_Exists_2")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} catch (JavaModelException e) {
					BeehivePlugin.log(e);
				}
			}
		}
		
		if (!superClass.getText().trim().equals("")) { //$NON-NLS-1$
			// Stores the typed name, and the resolved IType only when the lookup finds one.
			getPipelet().setProperty("superClassName", superClass.getText()); //$NON-NLS-1$
			// also try to get the correct IType for superClass
			try {
				IType superType = getPipelet().getCartridge().getBeehiveProject().getJavaProject().findType(superClass.getText());
				if (superType != null) {
					getPipelet().setProperty("superClass", superType); //$NON-NLS-1$
				}
			} catch (JavaModelException jme) {
				BeehivePlugin.log(jme);
			}	
		} else {
			// An empty field falls back to the Pipelet class name.
			getPipelet().setProperty("superClassName", "com.dralelor.beehive.core.capi.pipeline.Pipelet");  //$NON-NLS-1$//$NON-NLS-2$
		}
		
	}
	
	private String getSuggestedClassName() {

		// Callers test the result against the empty string, which stands for no suggestion,
		// whether DisplayName is blank or JavaTools cannot make a valid type name from it.
		String name = getPipelet().getLocalizedString("DisplayName").getText(); //$NON-NLS-1$
		
		if (name != null && !name.trim().equals("")) { //$NON-NLS-1$
			String tmpSuggestedName = JavaTools.getAsValidTypeName(name);
			if (tmpSuggestedName != null) {
				return tmpSuggestedName;
			}
		
		}
		return ""; //$NON-NLS-1$
	}
	
	protected String getFullClassName() {
		// For package " com.acme " and name Foo this gives com.acme.Foo, and for an empty package
		// just Foo. The package is trimmed but the name is not.
		String className = pipeletPackage.getText().trim();
		if (!className.equals("")) { //$NON-NLS-1$
			className += "."; //$NON-NLS-1$
		}
		className += pipeletName.getText();
		return className;
	}
	
	public void init() {
		super.init();
		

		if (!alreadyInitialized) {
			
			// set package
			String packageName = (String)getPipelet().getProperty("_pipeletPackage_");  //$NON-NLS-1$
			if (packageName != null) {
				pipeletPackage.setText(packageName);
			}

		}
		// The name is kept only if the user typed it and it is non-empty. Clearing the field lets
		// suggestions replace it again.
		if (classNameEdited && !pipeletName.getText().equals("")) { //$NON-NLS-1$
			// classname manually edited
		} else {
			String suggestedClassName = getSuggestedClassName();
			if (!"".equals(suggestedClassName)) { //$NON-NLS-1$
				pipeletName.setText(suggestedClassName);
				try {
					// This existence check runs whether or not checkExistingClasses is set.
					if (getPipelet().getJavaProject().findType(getFullClassName()) != null) {
						setError(Messages.getString("PipeletClassPart.Class_Exists_1")+getFullClassName()+Messages.getString("PipeletClassPart.Class_Exists_2")); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						setStatus(null);
					}
				} catch (JavaModelException jme) {
					setError(jme.getLocalizedMessage());
				}				
			}
		}
		alreadyInitialized = true;
	}
	
	
	public String getHelpID() {
		return HELP_ID;
	}
}
