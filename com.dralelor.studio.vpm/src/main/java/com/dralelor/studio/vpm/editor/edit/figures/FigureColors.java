/*
 * Fixed palette of SWT colours, created once when the class loads and looked up by integer
 * constants that are indices into the COLORS array.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import org.eclipse.swt.graphics.Color;

public class FigureColors {
    
    /**
     * Valid indices run from 0 to 18; adding a colour needs a new constant and an entry at the
     * matching position in COLORS.
     */
    public static final int WHITE = 0;
    public static final int BLACK = 1;
    public static final int GRAY = 2;
    public static final int LIGHT_GRAY = 3;
    public static final int DARK_GRAY = 4;
    
    public static final int RED = 5;
    public static final int RED_LIGHT = 6;
    public static final int RED_DARK = 7;
    
    public static final int BLUE = 8;
    public static final int BLUE_LIGHT = 9;
    public static final int BLUE_DARK = 10;

    public static final int ORANGE = 11;
    public static final int ORANGE_LIGHT = 12;
    public static final int ORANGE_DARK = 13;
    
    public static final int GREEN = 14;
    public static final int GREEN_LIGHT = 15;
    public static final int GREEN_DARK = 16;
    
    public static final int GOLD = 17;
    public static final int SILVER = 18;
    
    /**
     * Order must match the constants: entry k is the colour for the constant with value k, e.g.
     * GREEN_DARK = 16 picks RGB 0, 192, 0.
     */
    private static Color[] COLORS = new Color[] {
        new Color(null, 255, 255, 255),
        new Color(null, 0, 0, 0),
        new Color(null, 120, 120, 120),
        new Color(null, 170, 170, 170),
        new Color(null, 80, 80, 80),
        
        new Color(null, 220, 70, 80),
        new Color(null, 255, 199, 181),
        new Color(null, 239, 110, 83),
        
        new Color(null, 107, 143, 255),
        new Color(null,   0, 130, 255),
        new Color(null,   0, 64, 255),
        
        new Color(null, 255, 212, 143),
        new Color(null, 255, 243, 222),
        new Color(null,   255, 157, 0),
        
        new Color(null, 64, 233, 64),
        new Color(null,   64, 255, 64),
        new Color(null,   0, 192, 0),

        new Color(null, 193, 160, 4),
        new Color(null, 192, 192, 192)
        
    };
    
    private FigureColors() { }
    
    public static Color getColor(int name) {
        // No range check, so an index outside 0 to 18 throws ArrayIndexOutOfBoundsException;
        // returned instances are shared, so callers must not dispose them.
        return COLORS[name];
    }
}
