/*
 * Shows figure tool tips in a shell sized to the tip's preferred size and moved to stay inside the
 * display's client area. The width is capped at 500 pixels, and the tip hides itself after five
 * seconds. When the tip is a ToolTipFigure, a click in the tooltip shell opens a second, resizable
 * shell that holds a scrollable copy of it and can take focus. displayToolTipNear records the
 * source figure, the tip and the screen position, and updateToolTip, drawFocusToolTip and hide
 * rely on these. Both shells are released only by dispose.
 */
package com.dralelor.studio.vpm.editor;

import com.dralelor.studio.vpm.editor.edit.figures.SimpleHTMLFigure;
import com.dralelor.studio.vpm.editor.edit.figures.ToolTipFigure;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.ToolTipHelper;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class VPMToolTipHelper extends ToolTipHelper {

	/**
	 * Daemon timer for the auto-hide of the latest tip. A new one is made on each display and
	 * cancelled by hide.
	 */
	protected Timer timer;

	/**
	 * Figure whose tip is currently shown. A repeated request for the same figure is ignored until
	 * this changes or is reset to null.
	 */
	protected IFigure currentTipSource;

	/**
	 * Last ToolTipFigure passed to displayToolTipNear. drawFocusToolTip copies it and does nothing
	 * while it is null.
	 */
	protected ToolTipFigure currentToolTipFigure = null;

	/**
	 * Lazily created shell for the focused copy, separate from the inherited tooltip shell.
	 */
	protected Shell myShell;

	private LightweightSystem myLightweightSystem;

	/**
	 * Screen location computed for the last displayed tip; drawFocusToolTip places its shell here.
	 */
	protected Point position;

	final static int MAGICAL_NUMBER = 101;

	public VPMToolTipHelper(Control control) {
		super(control);
	}

	/**
	 * @see ToolTipHelper#displayToolTipNear(IFigure, IFigure, int, int)
	 */
	@Override
	public void displayToolTipNear(IFigure sourceFigure, IFigure tip,
				int xOnScreen, int yOnScreen) {
		if (tip instanceof ToolTipFigure) {
			this.currentToolTipFigure = (ToolTipFigure) tip;
		}
		if (tip != null && sourceFigure != currentTipSource) {
			// The contents must be set first, because computeWindowLocation and the size below
			// both read the preferred size of the root figure that now holds the tip.
			getLightweightSystem().setContents(tip);
			position = computeWindowLocation(tip, xOnScreen, yOnScreen);
			Dimension preferedSize = getLightweightSystem().getRootFigure().getPreferredSize();
			if (preferedSize.width > 500) {
				preferedSize.width = 500;
			}
			setShellBounds(position.x, position.y, preferedSize.width, preferedSize.height);			
			show();
			currentTipSource = sourceFigure;
			// hide the tooltip automatically after five seconds
			timer = new Timer(true);
			// Each displayed tip gets its own daemon timer. After 5000 ms the task runs hide
			// through syncExec, because the shell may only be touched on the SWT UI thread.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Display.getDefault().syncExec(new Runnable() {

						@Override
						public void run() {
							hide();
						}
					});
				}
			}, 5000);
		}
	}

	/**
	 * Computes the Window location
	 * 
	 * @param tip
	 * @param xOnScreen
	 * @param yOnScreen
	 * @return the location of the tooltip window, kept inside the display
	 */
	private Point computeWindowLocation(IFigure tip, int xOnScreen, int yOnScreen) {
		org.eclipse.swt.graphics.Rectangle bounds = control.getDisplay().getClientArea();
		// By default the tip sits 26 pixels below the pointer.
		Point toolTipPos = new Point(xOnScreen, yOnScreen + 26);
		Dimension preferedSize = getLightweightSystem().getRootFigure().getPreferredSize();
		if (preferedSize.width > 500) {
			preferedSize.width = 500;
		}
		// Example: a 1920x1080 client area, the pointer at (1700,1000) and a preferred size of
		// 600x100. The width is capped to 500. Since 1026+100 > 1080, y becomes 900, which is
		// above the pointer. Since 1700+500 > 1920, x moves left by 280 to 1420.
		if (toolTipPos.y + preferedSize.height > bounds.height) {
			toolTipPos.y = yOnScreen - preferedSize.height;
		}
		if (toolTipPos.x + preferedSize.width > bounds.width) {
			toolTipPos.x -= (toolTipPos.x + preferedSize.width) - bounds.width;
		}
		return toolTipPos;
	}

	/**
	 * Hides old tooltip and shows new one near the given screen location.
	 * 
	 * @param sourceFigure
	 *            {@link IFigure} for which the tool tip should be shown
	 * @param tip
	 *            the tooltip to be displayed
	 * @param xOnScreen
	 * @param yOnScreen
	 */
	public void updateToolTip(IFigure sourceFigure, IFigure tip,
			int xOnScreen, int yOnScreen) {
		// A null source leaves all state unchanged.
		if (sourceFigure == null) {
			// nothing to update
		} else if (isShowing() && sourceFigure != currentTipSource) {
			// Moving to another figure while a tip shows replaces it: hide cancels the old timer,
			// then the new tip is displayed.
			hide();
			displayToolTipNear(sourceFigure, tip, xOnScreen, yOnScreen);
		} else if (!isShowing() && sourceFigure != currentTipSource) {
			// When nothing is showing, clearing the source lets a later displayToolTipNear show a
			// tip for any figure, including the one shown last.
			currentTipSource = null;
		}
	}

	/**
	 * @see ToolTipHelper#hookShellListeners
	 */
	protected void hookShellListeners() {
		// Clicking or double-clicking the tooltip shell swaps it for the focused, resizable copy.
		// The hand cursor marks the shell as clickable.
		final Shell shell = getShell();
		shell.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				drawFocusToolTip();
			}

			@Override
			public void mouseDown(MouseEvent e) {
				drawFocusToolTip();
			}

			@Override
			public void mouseUp(MouseEvent e) {
				// Nothing to do here
			}
		});
		shell.addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseEnter(MouseEvent e) {
				shell.setCursor(Cursors.HAND);
			}

			@Override
			public void mouseExit(MouseEvent e) {
				// do nothing
			}

			@Override
			public void mouseHover(MouseEvent e) {
				// do nothing
			}
		});
	}

	/**
	 * Copies border, font, colours and text into a fresh ToolTipFigure, so the displayed tip stays
	 * untouched. The copy is wrapped in a flow-layout figure with a fixed preferred size, inside a
	 * ScrollPane, so longer content can be scrolled.
	 */
	private IFigure createNewFigure(ToolTipFigure currentToolTipFigure) {
		SimpleHTMLFigure newToolTipFigure = new ToolTipFigure();
		newToolTipFigure.setBorder(currentToolTipFigure.getBorder());
		newToolTipFigure.setFont(currentToolTipFigure.getFont());
		newToolTipFigure.setForegroundColor(currentToolTipFigure.getForegroundColor());
		newToolTipFigure.setBackgroundColor(currentToolTipFigure.getBackgroundColor());
		newToolTipFigure.setText(currentToolTipFigure.getText());
		Figure newFigure = new Figure();
		newFigure.add(newToolTipFigure);
		newFigure.setPreferredSize(MAGICAL_NUMBER, MAGICAL_NUMBER);
		newFigure.setLayoutManager(new FlowLayout());
		ScrollPane scrollPane = new ScrollPane();
		scrollPane.setContents(newFigure);
		return scrollPane;
	}

	/**
	 * Creates the shell lazily
	 * 
	 * @return
	 */
	protected Shell getMyShell() {
		if (myShell == null) {
			myShell = new Shell(SWT.ON_TOP | SWT.RESIZE);
			myShell.setBackground(ColorConstants.tooltipBackground);
			myShell.setForeground(ColorConstants.tooltipForeground);
			// Escape hides the shell without disposing it, so it can be shown again.
			myShell.addKeyListener(new KeyListener() {

				@Override
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.ESC) {
						getMyShell().setVisible(false);
					}
				}

				@Override
				public void keyReleased(KeyEvent e) {
					// Nothing to do here
				}
			});
			myShell.addMouseTrackListener(new MouseTrackListener() {

				@Override
				public void mouseEnter(MouseEvent e) {
					// Hiding on focus loss starts only after the pointer first enters the shell.
					// This track listener then removes itself, so the focus listener is added just
					// once.
					myShell.addFocusListener(new FocusListener() {

						@Override
						public void focusGained(FocusEvent e) {
							// Nothing to do here
						}

						@Override
						public void focusLost(FocusEvent e) {
							if (myShell != null) {
								myShell.setVisible(false);
							}
						}
					});
					myShell.removeMouseTrackListener(this);
				}

				@Override
				public void mouseExit(MouseEvent e) {
					// Nothing to do here
				}

				@Override
				public void mouseHover(MouseEvent e) {
					// Nothing to do here
				}
			});
		}
		return myShell;
	}

	public void drawFocusToolTip() {
		if (currentToolTipFigure != null) {
			// Hides the small tip and cancels its timer before the focused shell opens.
			hide();
			// Makes sure myShell exists before the lightweight system binds to it. The system is
			// created once and reused; only its contents are replaced.
			getMyShell();
			if (myLightweightSystem == null) {
				myLightweightSystem = new LightweightSystem();
				myLightweightSystem.setControl(myShell);
			}
			myLightweightSystem.setContents(createNewFigure(currentToolTipFigure));
			org.eclipse.draw2d.geometry.Rectangle bounds = currentToolTipFigure.getBounds();
			// The size follows the original tip's bounds plus 10 pixels of width and 22 of height,
			// placed at the position computed for the last displayed tip.
			myShell.setBounds(position.x, position.y, bounds.width + 10, bounds.height + 22);
			myShell.setVisible(true);
			// Focus is requested so that Escape reaches the key listener and a later loss of focus
			// hides the shell.
			myShell.setFocus();
		}
	}

	/**
	 * @see org.eclipse.draw2d.ToolTipHelper#dispose()
	 */
	@Override
	public void dispose() {
		// Both shells are disposed; myShell only if it was ever created.
		hide();
		getShell().dispose();
		if (myShell != null) {
			myShell.dispose();
		}
	}

	protected void hide() {
		// Cancelling drops any pending auto-hide task of the current timer and ends its thread.
		if (timer != null) {
			timer.cancel();
		}
		super.hide();
	}
}
