/*
 * Supplies the layered shape lists that draw a pipeline start node as a head, a stem and a
 * downward triangle, coloured orange or red according to the node. A static initializer runs once,
 * when the class is first used. It first fixes the bounds and colours of a few overlay shapes, a
 * lock and a lettered circle, and then builds every array. Variants that need an overlay get those
 * same overlay objects appended by reference. getShapes reads three properties of the start node
 * (its name, its public flag and its secure-connection flag) and returns one of the prebuilt
 * arrays unchanged. After initialization the class itself writes no state, so all nodes and all
 * calls share the same shape objects.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Oval;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polygon;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polyline;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.RectangleShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Text;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Shape sets for the pipeline start node icon. Each set is drawn from
 * hand-placed coordinates; the secure and persistent variants add the
 * HTTPS lock and the persistence marker on top of the base icon.
 */
public class StartNodeShapes implements IPipelineNodeShapeProvider
{
    /**
     * One shared instance serves every start node, since the class keeps no per-instance state and
     * only hands out arrays built once in the static block.
     */
    public static IPipelineNodeShapeProvider START_NODE_SHAPES = new StartNodeShapes();

    /**
     * The overlay shapes below are single objects placed in several arrays. Changing the bounds or
     * colors of one changes every variant that contains it.
     */
    private static Oval PERSISTENT_CIRCLE = new Oval();
    /**
     * The letter is created with SWT.NONE, the style constant with no bits set, so any styling
     * comes from the text shape's own defaults. This shape and PERSISTENT_CIRCLE are always the
     * last two entries of each array that carries the marker. The letter is listed after the
     * circle it sits inside, which keeps it above the green fill.
     */
    private static Text PERSISTENT_TEXT = new Text("p", SWT.NONE);

    /**
     * Worked bounds for the lock: HTTPS_RECT spans x 16..32 and y 10..20 over the head.
     * HTTPS_CIRCLE spans x 19..31 and y 1..19, so it reaches down into the rectangle.
     */
    private static RectangleShape HTTPS_RECT = new RectangleShape();
    /**
     * A 16x3 unfilled band across the lock body. It shares the body's x range of 16..32, so its
     * left and right edges fall on the body's own sides. In each secure array it comes directly
     * after HTTPS_RECT and before HTTPS_RECT_OUTER, which places it over the gold fill and under
     * the final black border.
     */
    private static RectangleShape HTTPS_RECT_INNER = new RectangleShape();
    /**
     * The outline partner of HTTPS_RECT: the same rectangle with no fill. It is the last of the
     * five lock entries in every secure array, so the body's border is listed after the gold fill
     * and the gray band that it frames.
     */
    private static RectangleShape HTTPS_RECT_OUTER = new RectangleShape();
    /**
     * The outer oval of the lock. In each secure array it is the first lock entry, ahead of the
     * body rectangle. When the entries are drawn in list order, HTTPS_RECT covers the oval from y
     * 10 to y 19. Only the arch from y 1 to y 10 stays visible above the body.
     */
    private static Oval HTTPS_CIRCLE = new Oval();
    /**
     * The public and private inner circles share the same bounds. They differ only in background
     * index, ORANGE against RED, which matches the head fill index of the public and private
     * arrays.
     * Keep them in step if those fills change.
     */
    private static Oval HTTPS_CIRCLE_INNER_PUBLIC = new Oval();
    /**
     * Used by V_SHAPES_PRIVATE_SECURE, V_SHAPES_PRIVATE_PERSISTENT_SECURE and
     * V_SHAPES_ERROR_PRIVATE_SECURE. In each of them it comes directly after HTTPS_CIRCLE. The
     * public oval fills the same slot in the matching public arrays.
     */
    private static Oval HTTPS_CIRCLE_INNER_PRIVATE = new Oval();

    /**
     * Each array is shared by every node of that kind and is returned without copying. A caller
     * that writes into a returned array alters the icon of every start node of that kind.
     */
    private static BeehiveShape[] V_SHAPES_PUBLIC;
    /**
     * Every array here opens with the same eleven base entries: three dark fills (head, stem,
     * triangle), two light fills (head, triangle), three main fills (head, stem, triangle) and
     * three black outlines. The head octagon spans x 0..50 and y 0..18 with 4-pixel corner cuts.
     * The stem spans x 8..42 and y 18..25, and the triangle runs from 0,25 and 50,25 down to
     * 25,50. This array adds the five lock entries after the public base, sixteen entries in all.
     */
    private static BeehiveShape[] V_SHAPES_PUBLIC_SECURE;
    /**
     * The public base followed by PERSISTENT_CIRCLE and PERSISTENT_TEXT, thirteen entries with no
     * lock. The marker circle at x 19..31 and y 19..31 lies across the stem bottom at y 25 and the
     * upper part of the triangle.
     */
    private static BeehiveShape[] V_SHAPES_PUBLIC_PERSISTENT;
    /**
     * The public base, then the lock, then the persistence marker: eighteen entries. The marker
     * circle starts at y 19 and the lock body ends at y 20, so the two overlap by one pixel row
     * between x 19 and x 31. Because the marker is listed last, it sits over that row.
     */
    private static BeehiveShape[] V_SHAPES_PUBLIC_PERSISTENT_SECURE;

    /**
     * The same eleven geometric entries as V_SHAPES_PUBLIC. Only the three head fills change, to
     * RED_DARK, RED_LIGHT and RED, while the stem and triangle keep their orange fills and all
     * outlines stay black. getShapes returns it for a node that is not named Error, is not public
     * and has no secure flag.
     */
    private static BeehiveShape[] V_SHAPES_PRIVATE;
    /**
     * The private base plus the lock. Its inner oval is HTTPS_CIRCLE_INNER_PRIVATE, whose RED
     * background repeats the RED main head fill of V_SHAPES_PRIVATE, so the lock shows the head
     * colour through its arch.
     */
    private static BeehiveShape[] V_SHAPES_PRIVATE_SECURE;
    /**
     * The private base followed by the two persistence entries, thirteen in all. The green marker
     * sits on the orange stem and triangle, which are unchanged from the public form.
     */
    private static BeehiveShape[] V_SHAPES_PRIVATE_PERSISTENT;
    /**
     * The private base, the private lock and the persistence marker, eighteen entries. It is
     * ordered the same way as V_SHAPES_PUBLIC_PERSISTENT_SECURE, so the marker again comes after
     * the lock outline.
     */
    private static BeehiveShape[] V_SHAPES_PRIVATE_PERSISTENT_SECURE;

    /**
     * For a public error node the red moves to the triangle: its dark fill becomes RED_DARK and
     * its main fill RED. The triangle's light layer stays ORANGE_LIGHT, and the head keeps its
     * three orange fills. Returned for a node named exactly Error that is public and not secure.
     */
    private static BeehiveShape[] V_SHAPES_ERROR_PUBLIC;
    /**
     * V_SHAPES_ERROR_PUBLIC with the public lock appended, sixteen entries. Its ORANGE inner oval
     * pairs with the orange head, because the error colouring here touches only the triangle.
     */
    private static BeehiveShape[] V_SHAPES_ERROR_PUBLIC_SECURE;
    /**
     * Differs from V_SHAPES_PRIVATE in two fills: the head's main fill is RED_DARK instead of RED,
     * and the triangle's main fill is RED instead of ORANGE. Unlike the public error set, the
     * triangle's dark fill stays ORANGE_DARK.
     */
    private static BeehiveShape[] V_SHAPES_ERROR_PRIVATE;
    /**
     * V_SHAPES_ERROR_PRIVATE with the private lock appended, sixteen entries. None of the four
     * error arrays carries the persistence marker; the error sets end with the lock at most.
     */
    private static BeehiveShape[] V_SHAPES_ERROR_PRIVATE_SECURE;

    /**
     * The field initializers above run before this block in textual order. This means the overlay
     * shapes already exist when the arrays below take references to them. All color lookups happen
     * once, when the class is first initialized.
     */
    static
    {
        // Persistent Shapes
        PERSISTENT_CIRCLE.setFilled(true);
        // The persistence marker is built on a shifted base: 13 + 6 puts the 12x12 circle at x
        // 19..31 and y 19..31. That places it in the stem and triangle area, below the lock.
        PERSISTENT_CIRCLE.setForegroundColor(FigureColors.getColor(FigureColors.GREEN_DARK));
        // The marker takes its colours from the GREEN pair, the only green in this file, which
        // sets it apart from the orange and red node fills and from the gold and silver lock.
        PERSISTENT_CIRCLE.setBackgroundColor(FigureColors.getColor(FigureColors.GREEN));
        // The circle and the letter bounds are tied together. Moving one without the other moves
        // the letter off the circle.
        PERSISTENT_CIRCLE.setBounds(new Rectangle(13 + 6, 13 + 6, 12, 12));
        
        // At 24,22 with size 6x6, the letter sits inside the circle at 19..31. It has no colors
        // set here, so it keeps whatever the text shape starts with.
        PERSISTENT_TEXT.setBounds(new Rectangle(18 + 6, 16 + 6, 6, 6));

        // HTTPS ICON
        HTTPS_RECT.setFilled(true);
        // Black is also the foreground of HTTPS_CIRCLE and of both inner ovals, so every filled
        // lock part shares one outline colour.
        HTTPS_RECT.setForegroundColor(FigureColors.getColor(FigureColors.BLACK));
        // GOLD is used only for this body fill in this file, so changing it recolours the lock
        // body of every secure array at once.
        HTTPS_RECT.setBackgroundColor(FigureColors.getColor(FigureColors.GOLD));
        // The 13 + 3 and 4 + 6 offsets resolve to x 16 and y 10. HTTPS_RECT_OUTER below must keep
        // exactly the same bounds for its outline to frame this fill.
        HTTPS_RECT.setBounds(new Rectangle(13 + 3, 4 + 6, 16, 10));
        // HTTPS_RECT_OUTER is unfilled and gets no foreground color here, so it uses the shape's
        // starting foreground.
        HTTPS_RECT_OUTER.setFilled(false);
        // Spelled with the same 13 + 3 and 4 + 6 terms as HTTPS_RECT, so both resolve to a 16x10
        // rectangle at 16,10. Each call builds its own Rectangle, and neither shape reads the
        // other's bounds. A change to one must be copied to the other by hand.
        HTTPS_RECT_OUTER.setBounds(new Rectangle(13 + 3, 4 + 6, 16, 10));
        // Left unfilled, like HTTPS_RECT_OUTER, so the gold of HTTPS_RECT stays visible inside the
        // band and only the band's edges are added.
        HTTPS_RECT_INNER.setFilled(false);
        // Gray rather than black sets the band apart from the black border of HTTPS_RECT_OUTER,
        // which is listed after it.
        HTTPS_RECT_INNER.setForegroundColor((FigureColors.getColor(FigureColors.GRAY)));
        // This is a 3-pixel band from y 14 to y 17, inside the 10-pixel lock body from y 10 to y
        // 20.
        HTTPS_RECT_INNER.setBounds(new Rectangle(13 + 3, 8 + 6, 16, 3));
        // Filled, so the oval shows a solid silver interior. The inner oval listed right after it
        // then covers the middle and leaves a silver ring.
        HTTPS_CIRCLE.setFilled(true);
        HTTPS_CIRCLE.setForegroundColor(FigureColors.getColor(FigureColors.BLACK));
        // SILVER sits between the colours used above it: a black edge outside and the node's head
        // colour on the inner oval.
        HTTPS_CIRCLE.setBackgroundColor(FigureColors.getColor(FigureColors.SILVER));
        // 12 + 7 gives x 19. The 12x18 oval starts at y 1, one pixel below the head's top edge at
        // y 0.
        HTTPS_CIRCLE.setBounds(new Rectangle(12 + 7, 1, 12, 18));
        // The inner ovals are filled too, so each one covers the silver centre of HTTPS_CIRCLE
        // with a colour tied to the head.
        HTTPS_CIRCLE_INNER_PRIVATE.setFilled(true);
        HTTPS_CIRCLE_INNER_PRIVATE.setForegroundColor(FigureColors.getColor(FigureColors.BLACK));
        // RED repeats the main head fill of V_SHAPES_PRIVATE and V_SHAPES_PRIVATE_PERSISTENT,
        // whose secure forms use this oval.
        HTTPS_CIRCLE_INNER_PRIVATE.setBackgroundColor(FigureColors.getColor(FigureColors.RED));
        // 12 + 9 and 10 - 6 give 21,4. The 7x16 inner oval then sits two pixels in from the left
        // of HTTPS_CIRCLE and three pixels down from its top.
        HTTPS_CIRCLE_INNER_PRIVATE.setBounds(new Rectangle(12 + 9, 10 - 6, 7, 16));
        // Set up with the same calls in the same order as the private oval, with only the
        // background constant changed. The two blocks can be compared side by side when either is
        // edited.
        HTTPS_CIRCLE_INNER_PUBLIC.setFilled(true);
        HTTPS_CIRCLE_INNER_PUBLIC.setForegroundColor(FigureColors.getColor(FigureColors.BLACK));
        // ORANGE repeats the main head fill shared by all public arrays, including the public
        // error ones, whose head keeps its orange fills.
        HTTPS_CIRCLE_INNER_PUBLIC.setBackgroundColor(FigureColors.getColor(FigureColors.ORANGE));
        // Spans x 21..28 and y 4..20, so its lower part from y 10 falls inside the lock body. With
        // HTTPS_RECT listed after it, only the part from y 4 to y 10 stays clear of the body.
        HTTPS_CIRCLE_INNER_PUBLIC.setBounds(new Rectangle(12 + 9, 10 - 6, 7, 16));

        // Public Shapes
        V_SHAPES_PUBLIC = new BeehiveShape[] {
                                            new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4 }),
                                            new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                            new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 0, 25, 50, 25, 25, 50 }),
                                            new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 4, 0, 46, 0, 48, 5, 48, 13, 45, 16, 5, 16, 0, 14, 0, 4 }),
                                            new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 0, 25, 47, 25, 23, 48 }),
                                            new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 2, 45, 2, 48, 5, 48, 13, 45, 16, 5, 16, 2, 13, 2, 5 }),
                                            new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                            new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 27, 45, 27, 25, 46 }), 
                                            new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4, 4, 0 }),
                                            new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25, 8, 18 }),
                                            new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 25, 50, 25, 25, 50, 0, 25 }), };

        // Secure Public Shapes
        V_SHAPES_PUBLIC_SECURE = new BeehiveShape[] {
                                                   new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4 }),
                                                   new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                   new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 0, 25, 50, 25, 25, 50 }),
                                                   new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 4, 0, 46, 0, 48, 5, 48, 13, 45, 16, 5, 16, 0, 14, 0, 4 }),
                                                   new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 0, 25, 47, 25, 23, 48 }),
                                                   new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 2, 45, 2, 48, 5, 48, 13, 45, 16, 5, 16, 2, 13, 2, 5 }),
                                                   new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                   new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 27, 45, 27, 25, 46 }),
                                                   new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4, 4, 0 }),
                                                   new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25, 8, 18 }),
                                                   new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 25, 50, 25, 25, 50, 0, 25 }), 
                                                   HTTPS_CIRCLE,
                                                   HTTPS_CIRCLE_INNER_PUBLIC,
                                                   HTTPS_RECT, 
                                                   HTTPS_RECT_INNER,
                                                   HTTPS_RECT_OUTER };

        // Public Shapes with Persistence
        V_SHAPES_PUBLIC_PERSISTENT = new BeehiveShape[] {
                                                       new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4 }),
                                                       new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                       new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 0, 25, 50, 25, 25, 50 }),
                                                       new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 4, 0, 46, 0, 48, 5, 48, 13, 45, 16, 5, 16, 0, 14, 0, 4 }),
                                                       new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 0, 25, 47, 25, 23, 48 }),
                                                       new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 2, 45, 2, 48, 5, 48, 13, 45, 16, 5, 16, 2, 13, 2, 5 }),
                                                       new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                       new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 27, 45, 27, 25, 46 }),
                                                       new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4, 4, 0 }),
                                                       new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25, 8, 18 }),
                                                       new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 25, 50, 25, 25, 50, 0, 25 }), 
                                                       PERSISTENT_CIRCLE,
                                                       PERSISTENT_TEXT, };

        // Secure Public Shapes with Persistence
        V_SHAPES_PUBLIC_PERSISTENT_SECURE = new BeehiveShape[] {
                                                              new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4 }),
                                                              new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                              new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 0, 25, 50, 25, 25, 50 }),
                                                              new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 4, 0, 46, 0, 48, 5, 48, 13, 45, 16, 5, 16, 0, 14, 0, 4 }),
                                                              new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 0, 25, 47, 25, 23, 48 }),
                                                              new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 2, 45, 2, 48, 5, 48, 13, 45, 16, 5, 16, 2, 13, 2, 5 }),
                                                              new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                              new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 27, 45, 27, 25, 46 }),
                                                              new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4, 4, 0 }),
                                                              new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25, 8, 18 }),
                                                              new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 25, 50, 25, 25, 50, 0, 25 }), 
                                                              HTTPS_CIRCLE,
                                                              HTTPS_CIRCLE_INNER_PUBLIC,
                                                              HTTPS_RECT, 
                                                              HTTPS_RECT_INNER,
                                                              HTTPS_RECT_OUTER, 
                                                              PERSISTENT_CIRCLE,
                                                              PERSISTENT_TEXT, };

        // Private Shapes
        V_SHAPES_PRIVATE = new BeehiveShape[] {
                                             new Polygon(FigureColors.getColor(FigureColors.RED_DARK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4 }),
                                             new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                             new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 0, 25, 50, 25, 25, 50 }),
                                             new Polygon(FigureColors.getColor(FigureColors.RED_LIGHT), new int[] { 4, 0, 46, 0, 48, 5, 48, 13, 45, 16, 5, 16, 0, 14, 0, 4 }),
                                             new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 0, 25, 47, 25, 23, 48 }),
                                             new Polygon(FigureColors.getColor(FigureColors.RED), new int[] { 5, 2, 45, 2, 48, 5, 48, 13, 45, 16, 5, 16, 2, 13, 2, 5 }),
                                             new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                             new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 27, 45, 27, 25, 46 }),
                                             new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4, 4, 0 }),
                                             new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25, 8, 18 }),
                                             new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 25, 50, 25, 25, 50, 0, 25 }), };

        // Secure Private Shapes
        V_SHAPES_PRIVATE_SECURE = new BeehiveShape[] {
                                                    new Polygon(FigureColors.getColor(FigureColors.RED_DARK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4 }),
                                                    new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                    new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 0, 25, 50, 25, 25, 50 }),
                                                    new Polygon(FigureColors.getColor(FigureColors.RED_LIGHT), new int[] { 4, 0, 46, 0, 48, 5, 48, 13, 45, 16, 5, 16, 0, 14, 0, 4 }),
                                                    new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 0, 25, 47, 25, 23, 48 }),
                                                    new Polygon(FigureColors.getColor(FigureColors.RED), new int[] { 5, 2, 45, 2, 48, 5, 48, 13, 45, 16, 5, 16, 2, 13, 2, 5 }),
                                                    new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                    new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 27, 45, 27, 25, 46 }),
                                                    new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4, 4, 0 }),
                                                    new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25, 8, 18 }),
                                                    new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 25, 50, 25, 25, 50, 0, 25 }),
                                                    HTTPS_CIRCLE,
                                                    HTTPS_CIRCLE_INNER_PRIVATE,
                                                    HTTPS_RECT, 
                                                    HTTPS_RECT_INNER,
                                                    HTTPS_RECT_OUTER };

        // Private Shapes with Persistence
        V_SHAPES_PRIVATE_PERSISTENT = new BeehiveShape[] {
                                                        new Polygon(FigureColors.getColor(FigureColors.RED_DARK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4 }),
                                                        new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                        new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 0, 25, 50, 25, 25, 50 }),
                                                        new Polygon(FigureColors.getColor(FigureColors.RED_LIGHT), new int[] { 4, 0, 46, 0, 48, 5, 48, 13, 45, 16, 5, 16, 0, 14, 0, 4 }),
                                                        new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 0, 25, 47, 25, 23, 48 }),
                                                        new Polygon(FigureColors.getColor(FigureColors.RED), new int[] { 5, 2, 45, 2, 48, 5, 48, 13, 45, 16, 5, 16, 2, 13, 2, 5 }),
                                                        new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                        new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 27, 45, 27, 25, 46 }),
                                                        new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4, 4, 0 }),
                                                        new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25, 8, 18 }),
                                                        new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 25, 50, 25, 25, 50, 0, 25 }), 
                                                        PERSISTENT_CIRCLE,
                                                        PERSISTENT_TEXT };

        // Secure Private Shapes with Persistence
        V_SHAPES_PRIVATE_PERSISTENT_SECURE = new BeehiveShape[] {
                                                               new Polygon(FigureColors.getColor(FigureColors.RED_DARK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4 }),
                                                               new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                               new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 0, 25, 50, 25, 25, 50 }),
                                                               new Polygon(FigureColors.getColor(FigureColors.RED_LIGHT), new int[] { 4, 0, 46, 0, 48, 5, 48, 13, 45, 16, 5, 16, 0, 14, 0, 4 }),
                                                               new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 0, 25, 47, 25, 23, 48 }),
                                                               new Polygon(FigureColors.getColor(FigureColors.RED), new int[] { 5, 2, 45, 2, 48, 5, 48, 13, 45, 16, 5, 16, 2, 13, 2, 5 }),
                                                               new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                               new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 27, 45, 27, 25, 46 }),
                                                               new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4, 4, 0 }),
                                                               new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25, 8, 18 }),
                                                               new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 25, 50, 25, 25, 50, 0, 25 }),
                                                               HTTPS_CIRCLE,
                                                               HTTPS_CIRCLE_INNER_PRIVATE,
                                                               HTTPS_RECT, 
                                                               HTTPS_RECT_INNER,
                                                               HTTPS_RECT_OUTER, 
                                                               PERSISTENT_CIRCLE,
                                                               PERSISTENT_TEXT };

        // Error Public Shapes
        V_SHAPES_ERROR_PUBLIC = new BeehiveShape[] {
                                                  new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4 }),
                                                  new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                  new Polygon(FigureColors.getColor(FigureColors.RED_DARK), new int[] { 0, 25, 50, 25, 25, 50 }),
                                                  new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 4, 0, 46, 0, 48, 5, 48, 13, 45, 16, 5, 16, 0, 14, 0, 4 }),
                                                  new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 0, 25, 47, 25, 23, 48 }),
                                                  new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 2, 45, 2, 48, 5, 48, 13, 45, 16, 5, 16, 2, 13, 2, 5 }),
                                                  new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                  new Polygon(FigureColors.getColor(FigureColors.RED), new int[] { 5, 27, 45, 27, 25, 46 }),
                                                  new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4, 4, 0 }),
                                                  new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25, 8, 18 }),
                                                  new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 25, 50, 25, 25, 50, 0, 25 }), };

        // Secure Error Public Shapes
        V_SHAPES_ERROR_PUBLIC_SECURE = new BeehiveShape[] {
                                                         new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4 }),
                                                         new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                         new Polygon(FigureColors.getColor(FigureColors.RED_DARK), new int[] { 0, 25, 50, 25, 25, 50 }),
                                                         new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 4, 0, 46, 0, 48, 5, 48, 13, 45, 16, 5, 16, 0, 14, 0, 4 }),
                                                         new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 0, 25, 47, 25, 23, 48 }),
                                                         new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 2, 45, 2, 48, 5, 48, 13, 45, 16, 5, 16, 2, 13, 2, 5 }),
                                                         new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                         new Polygon(FigureColors.getColor(FigureColors.RED), new int[] { 5, 27, 45, 27, 25, 46 }),
                                                         new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4, 4, 0 }),
                                                         new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25, 8, 18 }),
                                                         new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 25, 50, 25, 25, 50, 0, 25 }),
                                                         HTTPS_CIRCLE,
                                                         HTTPS_CIRCLE_INNER_PUBLIC,
                                                         HTTPS_RECT, 
                                                         HTTPS_RECT_INNER,
                                                         HTTPS_RECT_OUTER, };

        // Error Private Shapes
        V_SHAPES_ERROR_PRIVATE = new BeehiveShape[] {
                                                   new Polygon(FigureColors.getColor(FigureColors.RED_DARK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4 }),
                                                   new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                   new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 0, 25, 50, 25, 25, 50 }),
                                                   new Polygon(FigureColors.getColor(FigureColors.RED_LIGHT), new int[] { 4, 0, 46, 0, 48, 5, 48, 13, 45, 16, 5, 16, 0, 14, 0, 4 }),
                                                   new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 0, 25, 47, 25, 23, 48 }),
                                                   new Polygon(FigureColors.getColor(FigureColors.RED_DARK), new int[] { 5, 2, 45, 2, 48, 5, 48, 13, 45, 16, 5, 16, 2, 13, 2, 5 }),
                                                   new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                   new Polygon(FigureColors.getColor(FigureColors.RED), new int[] { 5, 27, 45, 27, 25, 46 }),
                                                   new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4, 4, 0 }),
                                                   new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25, 8, 18 }),
                                                   new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 25, 50, 25, 25, 50, 0, 25 }), };

        // Secure error private shapes: the error private base with the private lock overlay, which
        // uses HTTPS_CIRCLE_INNER_PRIVATE.
        V_SHAPES_ERROR_PRIVATE_SECURE = new BeehiveShape[] {
                                                          new Polygon(FigureColors.getColor(FigureColors.RED_DARK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4 }),
                                                          new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                          new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 0, 25, 50, 25, 25, 50 }),
                                                          new Polygon(FigureColors.getColor(FigureColors.RED_LIGHT), new int[] { 4, 0, 46, 0, 48, 5, 48, 13, 45, 16, 5, 16, 0, 14, 0, 4 }),
                                                          new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 0, 25, 47, 25, 23, 48 }),
                                                          new Polygon(FigureColors.getColor(FigureColors.RED_DARK), new int[] { 5, 2, 45, 2, 48, 5, 48, 13, 45, 16, 5, 16, 2, 13, 2, 5 }),
                                                          new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 8, 18, 42, 18, 42, 25, 8, 25 }),
                                                          new Polygon(FigureColors.getColor(FigureColors.RED), new int[] { 5, 27, 45, 27, 25, 46 }),
                                                          new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 46, 0, 50, 4, 50, 14, 46, 18, 4, 18, 0, 14, 0, 4, 4, 0 }),
                                                          new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 8, 18, 42, 18, 42, 25, 8, 25, 8, 18 }),
                                                          new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 25, 50, 25, 25, 50, 0, 25 }), 
                                                          HTTPS_CIRCLE,
                                                          HTTPS_CIRCLE_INNER_PRIVATE,
                                                          HTTPS_RECT, 
                                                          HTTPS_RECT_INNER,
                                                          HTTPS_RECT_OUTER, };

    }

    /**
     * Selects one of the shared arrays from three node properties: whether the start node is named
     * "Error", whether it is public, and whether it requires a secure connection. The returned
     * array is never null.
     */
    @Override
    public BeehiveShape[] getShapes(Rectangle availableBounds, CartridgePipelineNode node)
    {
        // Every branch below assigns this, so exactly one array is chosen per call.
        BeehiveShape[] shapes;
        // The cast requires a start node. Any other node type throws ClassCastException here.
        CartridgePipelineStartNode startNode = (CartridgePipelineStartNode)node;
        
        // The comparison is exact and case-sensitive. Calling equals on the literal also means a
        // null start node name does not throw; it simply takes the non-error branches.
        if ("Error".equals(startNode.getStartNodeName()))
        {
            // For error nodes, the public check is made before the secure check. The result is the
            // same as the nested order used in the non-error branches.
            if (startNode.isPublic())
            {
                // A secure error node gets the lock overlay with the inner circle that matches its
                // public or private head color.
                if (startNode.isSecureConnectionRequired())
                    shapes = V_SHAPES_ERROR_PUBLIC_SECURE;
                else
                    shapes = V_SHAPES_ERROR_PUBLIC;
            }
            else
            {
                // A private error node splits on the secure flag the same way as a public one.
                // Both private error arrays use RED_DARK for the head's main fill, so a private
                // error node shows a darker head than a plain private node.
                if (startNode.isSecureConnectionRequired())
                    shapes = V_SHAPES_ERROR_PRIVATE_SECURE;
                else
                    shapes = V_SHAPES_ERROR_PRIVATE;
            }
        }
        else if (startNode.isSecureConnectionRequired())
        {
            // For non-error nodes, a secure connection picks the lock overlay. Public or private
            // then picks the head colors and the matching inner lock circle.
            shapes = (startNode.isPublic()) ? V_SHAPES_PUBLIC_SECURE : V_SHAPES_PRIVATE_SECURE;
        }
        else 
        {
            // The plain case: the base icon in public or private colors with no overlay.
            shapes = (startNode.isPublic()) ? V_SHAPES_PUBLIC : V_SHAPES_PRIVATE;
        }
        
        // This is the shared static array itself, not a copy, so callers must treat it as
        // read-only.
        return shapes;
    }
}
