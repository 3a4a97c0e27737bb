/*
 * Shows a terminal screen and turns keyboard and mouse input into host actions. Painting goes
 * through drawPane, which is a DrawPane or a DrawPaneGUI depending on the session's GUI-on-the-fly
 * setting. Comm updates arrive in onPSUpdate and repaint only the damaged characters and the caret
 * cells. A marked rectangle (trimRect, anchored at trStart) is set by mouse drags and mark keys,
 * then read by copy, cut and clear. Key events pass flags such as bKeyMapped, bNumKey, bModifier
 * and bNotTyped from keyPressed to keyTyped to keyReleased, so each key reaches mapKey once.
 * Settings come from schemes and are reloaded only when a scheme's timestamp changes.
 */
package hob.te;

import hob.comm.a.GraphicInfo;
import hob.lau.SchSess;
import hob.lau.Scheme;
import hob.lau.SchemeTag;
import hob.tools.CHM;
import hob.tools.DblBuffPanel;
import hob.tools.HobContext;
import hob.tools.MapMode;
import hob.tools.Timer;
import hob.tools.TimerHandler;
import hob.tools.logging.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * init registers the pane as its own key and mouse-motion listener, and also as comm listener and
 * display info. setParentFrame adds the frame, component and focus listeners.
 */
public class PaneTxt extends PaneTE implements CommListener, DisplayInfo, TimerHandler,
    ComponentListener, FocusListener,
    KeyListener, MouseMotionListener {
  /**
   * Fetched again from the comm object on every onPSUpdate. A cell's position is row *
   * ps.getWidth() + col, as onClear and onMarkWord compute it.
   */
  protected PS ps;

  /**
   * Set in keyPressed when the pressed key is Control and cleared when Control is released.
   * mousePressed copies it into trCtrl.
   */
  private boolean bCtrl = false;

  /**
   * While AltGr is held, keyPressed returns early. keyReleased sends AltGr only if this flag is
   * still set.
   */
  private boolean bAltGr = false;

  /**
   * Chooses between code 162 and 163 when mapKey sends a Control key. It comes from the event's
   * key location, or from CHM.isCtrlPressed when the location is unknown.
   */
  private boolean bLeftCtrl = false;

  /**
   * Set when Enter comes from a non-standard key location. mapKey then looks the key up as code
   * 165 instead of VK_ENTER.
   */
  private boolean bEnterNum = false;

  /**
   * Loaded from the connection scheme. A host alarm beeps only while this is true.
   */
  private boolean bHostAlarm = true;

  protected boolean cView;

  private FontMgr fontManager;

  private FontMgr fontManagerAPL;

  public DrawPane drawPane;

  /**
   * Chooses which renderer is built: DrawPaneGUI when true, DrawPane when false. toggleOTF flips
   * it, and onBundleChange resets it from the session.
   */
  private boolean bGUI;

  /**
   * Holds the last session GUI-on-the-fly value that was seen. onBundleChange rebuilds drawPane
   * only when the session value differs from this one, so a toggleOTF choice survives bundle
   * changes that leave the setting alone.
   */
  private boolean bOTFcache;

  private DblBuffPanel dbPanel;

  /**
   * Point of the last mouse press. onMarkWord, onHotSpots and the right-click distance check in
   * mouseReleased all use it.
   */
  private Point mousePressPos;

  /**
   * Set on a right-button press and cleared once a right click has been handled. mouseClicked
   * ignores right clicks while it is false, so the click action runs only once per press.
   */
  private boolean mPressed;

  /**
   * Set when keyPressed has already sent a numpad key, so keyTyped does not send the same
   * character again.
   */
  private boolean bNumKey = false;

  /**
   * Records whether modifiers were down at the press. mapKey clears it, so keyReleased resends a
   * modified key only if the press did not already send it.
   */
  private boolean bModifier = false;

  /**
   * While true, mapKey returns at once. It is set after a press ran a mapped action, so the
   * following typed and released events do not send the key again. keyReleased clears it.
   */
  private boolean bKeyMapped = false;

  /**
   * Marks that the last press ran a mapped action. keyTyped checks it to settle dead-key state and
   * then clears it.
   */
  private boolean bo_hobaction = false;

  /**
   * Set by keyTyped for '?' on osType 1, 4 and 5, so the character is sent from keyReleased
   * instead.
   */
  private boolean bNotTyped = false;

  /**
   * Three slots: a dead-key code, its modifiers, and the character seen at the last press. mapKey
   * and keyPressed fill them and keyTyped reads and clears them.
   */
  private int[] ds_ha_deadkey = { 0, 0, 0 };

  private SchemeTag schemeTag;

  private SchDisp schDisp;

  private SchConn schConn;

  private SchKeyboard schKyb;

  private SchMouse schMouse;

  /**
   * Timestamps of the schemes as last loaded. The loaders compare them to skip work when a scheme
   * is unchanged.
   */
  private int tsDisp;

  private int tsConn;

  private int tsKyb;

  private int tsMouse;

  private boolean ctShow = true;

  private boolean ctBlink = true;

  protected int ctStyle = 2;

  /**
   * Caret position, taken from ps.getCaret() on each update. When no marking exists, the mark keys
   * start a new one at this cell.
   */
  protected int ctPos = 0;

  /**
   * Caret position saved just before a mouse action runs. onHotSpots puts the caret back there
   * before it executes the hotspot.
   */
  private int lastCaret = 0;

  /**
   * While above zero, isCtPhase shows the caret whatever the blink phase is. onTimer lowers it by
   * one per tick.
   */
  private int nCaretMove = 0;

  private PrnControl prnHandler;

  /**
   * Marked area in column and row units, or null when nothing is marked. Width and height go
   * negative when the marking extends left or up from trStart, so readers normalise them with min
   * and max.
   */
  protected Rectangle trimRect;

  /**
   * Cell where the marking was anchored. Drags resize trimRect relative to it, and move commands
   * shift it together with trimRect.
   */
  protected Point trStart;

  protected boolean trFill = false;

  /**
   * When true, copy and clear drop the marking after they run.
   */
  protected boolean trHideSel = false;

  /**
   * Copied from the display scheme. A change of this value discards the current marking.
   */
  protected int trSelType = 1;

  protected boolean trCtrl = false;

  /**
   * True from a selecting mouse press until its release. mouseDragged resizes the marking only
   * while it is set, and componentResized skips relayout during a drag.
   */
  protected boolean bDrag = false;

  /**
   * Character range repainted on every blink tick. A value of -1 means there is no range, and
   * full-screen or format updates reset it.
   */
  protected int blStart = -1;

  protected int blEnd = -1;

  /**
   * Flipped on every blink tick. isCtPhase reads it for the caret's on phase.
   */
  protected boolean blPhase = false;

  /**
   * A repeating 500 ms timer that exists only when blink mode or caret blinking is enabled.
   */
  private Timer blTimer;

  protected boolean blType;

  protected boolean rlrShow = false;

  protected int rlrStyle = 2;

  /**
   * When the ruler is shown and follows the caret, repaintChars redraws the whole screen rather
   * than the changed range.
   */
  protected boolean rlrToCaret = true;

  protected boolean graphicActive;

  /**
   * Graphic cursor centre in pixels. The arrow keys bound it by getPreferredSize, and mouse moves
   * bound it by the component size.
   */
  protected Point gcCenter = new Point(0, 0);

  private boolean gcMouse;

  private boolean gcKyb;

  private boolean mouseAttachToEmu = false;

  /**
   * When false, cursor moves only record the new centre; when true, moveGCurTo redraws the cursor
   * as it moves.
   */
  protected boolean gcOn;

  private boolean gcMouseBtns;

  /**
   * Maps the graphic coordinate system onto the pixel area of the screen. updateGraphicsInfo
   * creates it on first use.
   */
  protected MapMode mapMode;

  protected Point lastPoint;

  /**
   * Fetched from the comm object on first use and cached. It is cleared on full-screen, format and
   * whole-screen area updates.
   */
  private int[] fieldsEx = null;


  /**
   * dbPanel is assigned before init() runs because init calls setBackground, which uses dbPanel.
   */
  public PaneTxt(Soul soul, FontMgr fntMgr, FontMgr fntMgrAPL, SchemeTag sTag, DblBuffPanel dbP) {
    super(soul);

    fontManager = fntMgr;
    fontManagerAPL = fntMgrAPL;

    schemeTag = sTag;
    dbPanel = dbP;
    init();
  }

  /**
   * drawPane is built before the pane registers as a comm listener, so update callbacks after
   * registration find a renderer in place.
   */
  private void init() {
    addKeyListener(this);
    addMouseMotionListener(this);

    ps = soul.getComm().getPS();

    // The keyboard and mouse schemes are held directly, with their timestamps; onBundleChange
    // fetches them again.
    schKyb = ((SchKeyboard) soul.getScheme(228614));
    schMouse = ((SchMouse) soul.getScheme(228615));
    tsKyb = schKyb.getTimeStamp();
    tsMouse = schMouse.getTimeStamp();

    ctShow = true;

    // The overridden setBackground also colours dbPanel.
    setBackground(Color.black);
    loadDispInfo();
    loadConnInfo();

    // The session scheme is chosen by the scheme tag. Its GUI-on-the-fly flag picks the renderer
    // and seeds bOTFcache.
    SchSess session = (SchSess) soul.getBundle().getScheme(32768, schemeTag.schemeID,
      schemeTag.member, null);
    bOTFcache = session.isGUIOnTheFly();
    bGUI = session.isGUIOnTheFly();

    if (bGUI) {
      drawPane = new DrawPaneGUI(this, false, fontManager, fontManagerAPL);
    } else {
      drawPane = new DrawPane(this, false, fontManager, fontManagerAPL);
    }

    soul.getComm().addCommListener(this);
    soul.setDisplayInfo(this);
  }

  /**
   * Reads the display settings, but returns without change when the scheme's timestamp equals
   * tsDisp.
   */
  private void loadDispInfo() {
    Scheme sc = soul.getScheme(228613);

    if (tsDisp == sc.getTimeStamp()) {
      return;
    }

    schDisp = (SchDisp) sc;
    tsDisp = schDisp.getTimeStamp();
    cView = schDisp.centerView;

    ctBlink = schDisp.curBlink;

    ctStyle = schDisp.curShape;

    rlrStyle = schDisp.rulerStyle;

    rlrShow = schDisp.rulerOn;

    rlrToCaret = schDisp.rulerFollowCur;

    trFill = schDisp.trectFill;

    trHideSel = schDisp.trectHideSel;

    blType = schDisp.blinkMode;

    // Without blink mode and without caret blinking no timer is kept, so onTimer never fires for
    // blinking.
    if (!blType && !ctBlink) {
      blTimer = null;
    } else {
      blTimer = new Timer(this, 500, true);
    }

    if (trSelType != schDisp.trectSelType) {
      trSelType = schDisp.trectSelType;
      trimRect = null;
    }

  }


  /**
   * Focus listeners on the frame, dbPanel and session pane let focusGained pass focus on to this
   * pane. Turning off focus traversal keys lets Tab reach keyPressed instead of moving focus.
   */
  public void setParentFrame(Frame frm) {
    super.setParentFrame(frm);
    frm.addKeyListener(this);
    frm.addComponentListener(this);
    frm.addFocusListener(this);
    dbPanel.addFocusListener(this);
    soul.paneSess.addFocusListener(this);
    frm.setFocusTraversalKeysEnabled(false);
  }

  /**
   * Uses the same timestamp check as loadDispInfo. Only the host alarm setting is taken from the
   * connection scheme.
   */
  protected void loadConnInfo() {
    Scheme sc = soul.getScheme(229121);

    if (tsConn != sc.getTimeStamp()) {
      schConn = (SchConn) sc;
      tsConn = schConn.getTimeStamp();

      bHostAlarm = schConn.alarm;
    }

  }

  /**
   * Delegates to drawPane; the getSize() call is skipped while drawPane is printing.
   */
  public Dimension getCharSize() {
    if (!drawPane.bPrint) {
      getSize();
    }
    return drawPane.getCharSize();
  }

  public boolean isGUI() {
    return bGUI;
  }

  public void setBackground(Color c) {
    dbPanel.setBackground(c);
    super.setBackground(c);
  }

  /**
   * AWT's update clears the background before painting. This override calls paint directly, so
   * repaints draw over the old content.
   */
  public void update(Graphics g) {
    paint(g);
  }

  /**
   * Exceptions from drawing are printed and swallowed, so they do not reach the event thread. The
   * graphic mapping is refreshed after each paint.
   */
  public void paint(Graphics g) {
    try {
      drawPane.repaint(g);
      updateGraphicsInfo();
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Joins every damaged rectangle into one repaint region. For example, (0,0,640,16) and
   * (0,32,640,16) join into (0,0,640,48). If drawPane returns no rectangles, the exception inside
   * the try only prints its message.
   */
  private void redraw(int offset, int length) {
    try {

      Rectangle[] damaged = drawPane.getDamagedAreas(offset, length);
      Rectangle area = damaged[0];
      for (int i = 0; i < damaged.length; i++) {
        area = area.union(damaged[i]);
      }
      repaint(area.x, area.y, area.width, area.height);
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
    }
  }

  /**
   * Treats end as exclusive, so start 80 and end 160 redraw 80 characters from position 80.
   */
  protected void repaintChars(int start, int end) {
    if (rlrToCaret && rlrShow) {
      redraw(0, ps.getLength());
    } else {
      redraw(start, end - start);
    }
  }

  public int[] getFieldsEx() {
    if (fieldsEx == null) {
      fieldsEx = soul.getComm().getFieldsEx();
    }
    return fieldsEx;
  }

  /**
   * The caret is drawn when it is shown and any of these holds: blinking is off, the blink is in
   * its on phase, or a caret move is still being counted down.
   */
  protected boolean isCtPhase() {
    return ctShow && (!ctBlink || blPhase || nCaretMove > 0);
  }


  /**
   * Dispatches command ids to the edit, print and hotspot handlers. Unknown ids go to PaneTE, and
   * the method returns true when a command was handled here.
   */
  public boolean doCommand(int idCmd) {
    switch (idCmd) {
      case 1021837344:
        onPrint();
        break;
      case 820510753:
        onPrintFlush();
        break;
      case 820510768:
        onClear();
        break;
      case 820510769:
        onCut();
        break;
      case 820510770:
        onCopy();
        break;
      case 820510771:
        onPaste();
        break;
      case 820510773:
        onCopyAppend();
        break;
      case 820510784:
        onCopyTable();
        break;
      case 820510774:
        onSelectAll();
        break;
      case 820510775:
        onUnmark();
        break;
      case 954728595:
        onHotSpots();
        break;
      default:
        return super.doCommand(idCmd);
    }
    return true;
  }

  /**
   * Dispatches local function-key ids to the mark, ruler, cursor and word handlers. Unknown ids go
   * to PaneTE.
   */
  public boolean doLocalFK(int idFk) {
    switch (idFk) {
      case 685965335:
        onMarkLeft();
        break;
      case 685965336:
        onMarkRight();
        break;
      case 685965337:
        onMarkUp();
        break;
      case 685965334:
        onMarkDown();
        break;
      case 685965339:
        onMoveMarkLeft();
        break;
      case 685965340:
        onMoveMarkRight();
        break;
      case 685965341:
        onMoveMarkUp();
        break;
      case 685965338:
        onMoveMarkDown();
        break;
      case 551747587:
        onRule();
        break;
      case 551747600:
        onSetCursor();
        break;
      case 685965352:
        onMarkWord();
        break;
      default:
        return super.doLocalFK(idFk);
    }
    return true;
  }

  /**
   * With no marking, starts one at the caret cell with height 0. Each call grows the height by one
   * row while the bottom edge is inside the screen, and height jumps over 0 so the marking never
   * becomes empty. For example, a caret at column 10, row 5 gives (10,5,1,0), which becomes height
   * 1 and covers row 5.
   */
  public void onMarkDown() {
    if (trimRect == null) {
      trimRect = new Rectangle(new Point(ps.colOf(ctPos), ps.rowOf(ctPos)),
        new Dimension(1, 0));
      trStart = trimRect.getLocation();
    }
    if (trimRect.y + trimRect.height < ps.getHeight()) {
      trimRect.height++;
      if (trimRect.height == 0) {
        trimRect.height = 1;
      }
    }
    repaint();
  }

  /**
   * Mirrors onMarkDown horizontally: the width shrinks by one while the left edge is above 0, and
   * the step from 0 goes to -1.
   */
  public void onMarkLeft() {
    if (trimRect == null) {
      trimRect = new Rectangle(new Point(ps.colOf(ctPos), ps.rowOf(ctPos)),
        new Dimension(0, 1));
      trStart = trimRect.getLocation();
    }
    if (trimRect.x + trimRect.width > 0) {
      trimRect.width--;
      if (trimRect.width == 0) {
        trimRect.width = -1;
      }
    }
    repaint();
  }

  /**
   * Shrinks the height by one while the top edge is above row 0. A height of 0 turns into -1, so
   * the marking then extends up from trStart.
   */
  public void onMarkUp() {
    if (trimRect == null) {
      trimRect = new Rectangle(new Point(ps.colOf(ctPos), ps.rowOf(ctPos)),
        new Dimension(1, 0));
      trStart = trimRect.getLocation();
    }
    if (trimRect.y + trimRect.height > 0) {
      trimRect.height--;
      if (trimRect.height == 0) {
        trimRect.height = -1;
      }
    }
    repaint();
  }

  /**
   * Grows the width by one while the right edge is inside the screen. A width of 0 becomes 1.
   */
  public void onMarkRight() {
    if (trimRect == null) {
      trimRect = new Rectangle(new Point(ps.colOf(ctPos), ps.rowOf(ctPos)),
        new Dimension(0, 1));
      trStart = trimRect.getLocation();
    }
    if (trimRect.x + trimRect.width < ps.getWidth()) {
      trimRect.width++;
      if (trimRect.width == 0) {
        trimRect.width = 1;
      }
    }
    repaint();
  }

  /**
   * Marks the run of non-space characters, within one line, under the last mouse press. For
   * example, with width 80 and the press on row 2 at position 167, where spaces sit at 164 and
   * 171, the result is (5,2,6,1). A press on a space marks nothing.
   */
  public void onMarkWord() {
    char[] chars = ps.getChars();
    Point colRow = drawPane.mapToRowCol(mousePressPos);
    int pos = ps.posOf(colRow.y, colRow.x);

    int start = colRow.y * ps.getWidth();
    int end = (colRow.y + 1) * ps.getWidth() - 1;

    int wordStart = 0;
    int wordEnd = 0;
    if (chars[pos] != ' ') {
      int i;
      for (i = pos - 1; i >= start; i--) {
        if (chars[i] == ' ') {
          wordStart = i + 1;
          break;
        }
      }
      // When the left scan found no space, i ends at start - 1, so the word begins at the line
      // start.
      if (i + 1 >= start && wordStart == 0) {
        wordStart = i + 1;
      }
      for (int j = pos + 1; j <= end; j++) {
        if (chars[j] == ' ') {
          wordEnd = j;
          break;
        }
      }
      // word runs up to the end of the line
      if (wordEnd == 0) {
        wordEnd = end + 1;
      }

      trimRect = new Rectangle(new Point(ps.colOf(wordStart), ps.rowOf(wordStart)),
        new Dimension(wordEnd - wordStart, 1));
      repaint();
    }
    return;
  }

  /**
   * Shifts the marking and its anchor down one row without resizing, and only while the bottom
   * edge stays on screen. Nothing happens when no marking exists.
   */
  public void onMoveMarkDown() {
    if (trimRect == null) {
      return;
    }
    if ((trimRect.y + trimRect.height) < ps.getHeight()) {
      if (trimRect.y < ps.getHeight()) {
        trimRect.y++;
        trStart.y++;
      }
    }
    repaint();
  }

  /**
   * Shifts the marking and its anchor one column left while both the left edge and the far edge
   * are above 0.
   */
  public void onMoveMarkLeft() {
    if (trimRect == null) {
      return;
    }
    if (trimRect.x > 0) {
      if (((trimRect.x + trimRect.width)) > 0) {
        trimRect.x--;
        trStart.x--;
      }
    }
    repaint();
  }

  /**
   * Shifts the marking and its anchor one row up while the top edge is above row 0.
   */
  public void onMoveMarkUp() {
    if (trimRect == null) {
      return;
    }
    if (trimRect.y > 0) {
      if (((trimRect.y + trimRect.height)) > 0) {
        trimRect.y--;
        trStart.y--;
      }
    }
    repaint();
  }

  /**
   * Shifts the marking and its anchor one column right while the far edge stays inside the screen
   * width.
   */
  public void onMoveMarkRight() {
    if (trimRect == null) {
      return;
    }
    if ((trimRect.x + trimRect.width) < ps.getWidth()) {
      if (trimRect.x < ps.getWidth()) {
        trimRect.x++;
        trStart.x++;
      }
    }
    repaint();
  }

  public void onUnmark() {
    if (trimRect != null) {
      trimRect = null;
      trStart = null;
      repaint();
    }
  }

  /**
   * Marks the full screen, anchored at the top-left cell.
   */
  public void onSelectAll() {
    trimRect = new Rectangle(0, 0, ps.getWidth(), ps.getHeight());
    trStart = trimRect.getLocation();
    repaint();
  }

  /**
   * Moves the host caret to the cell under the mouse. It does nothing while the keyboard is
   * locked, and ignores positions at or beyond ps.getLength().
   */
  public void onSetCursor() {
    if ((mousePos == null) || (ps == null) || soul.getKeyboard().bKybLock) {
      return;
    }
    try {
      Point actualPos = drawPane.mapToRowCol(mousePos);
      int pos = ps.posOf(actualPos.y, actualPos.x);
      if (pos < ps.getLength()) {
        soul.getComm().setCaret(pos, true);
      }
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
    }
  }

  public void onRule() {
    rlrShow = !rlrShow;
    repaint();
  }

  /**
   * Puts back the caret saved at the last click before executing the hotspot at the press point.
   */
  public void onHotSpots() {
    soul.getComm().setCaret(lastCaret,true);
    drawPane.executeHotspot(mousePressPos);
  }

  /**
   * Builds text from the marked cells and puts it on the system clipboard, and on the system
   * selection when one exists. Cells whose attribute has bit 0x1000 set are copied as spaces.
   * Without a marking, or when the display scheme's fmtText is off, the method only beeps.
   */
  public void copyToClip(boolean bTable, boolean bAppend) {
    Clipboard xPrimarySelection = null;
    Toolkit defToolkit = Toolkit.getDefaultToolkit();
    String selected = "";

    if ((trimRect != null) && schDisp.fmtText) {
      char[] chars = ps.getChars();
      int[] attrs = ps.getAttrs();
      int width = ps.getWidth();

      // Normalises a marking that runs backwards. For example, (10,5,-4,-2) gives columns 6 to 10
      // and rows 3 to 5.
      int startCol = Math.min(trimRect.x, trimRect.x + trimRect.width);
      int startRow = Math.min(trimRect.y, trimRect.y + trimRect.height);
      int endCol = Math.max(trimRect.x, trimRect.x + trimRect.width);
      int endRow = Math.max(trimRect.y, trimRect.y + trimRect.height);

      int i;
      int j;

      int curRow;
      // In line marking, rows flow like text. A single row is copied from startCol through endCol
      // inclusive. Across several rows, the first row runs from startCol and middle rows from
      // column 0, both stopping before the last column, and the last row runs from 0 to endCol
      // exclusive.
      if (drawPane.isLineMarking()) {
        int startPos = startRow * width;
        int endPos = endRow * width;

        curRow = startRow;
        for (i = startPos; i < endPos; i += width) {
          if (startRow == endRow - 1) {
            for (j = i + startCol; j <= i + endCol; j++) {
              if ((attrs[j] & 0x1000) != 0) {
                selected += " ";
              } else {
                selected += chars[j];
              }
            }
          } else {
            if (i == startPos) {
              for (j = i + startCol; j < i + width - 1; j++) {
                if ((attrs[j] & 0x1000) != 0) {
                  selected += " ";
                } else {
                  selected += chars[j];
                }
              }
            } else if ((i / width + 1) == endRow) {
              for (j = i; j < i + endCol; j++) {
                if ((attrs[j] & 0x1000) != 0) {
                  selected += " ";
                } else {
                  selected += chars[j];
                }
              }
            } else {
              for (j = i; j < i + width - 1; j++) {
                if ((attrs[j] & 0x1000) != 0) {
                  selected += " ";
                } else {
                  selected += chars[j];
                }
              }
            }
          }

          // Rows are joined with a newline, and no newline follows the last row.
          ++curRow;
          if (curRow != endRow) {
            selected += "\n";
          }
        }
      } else {
        // In block marking, each row contributes columns startCol up to, but not including,
        // endCol.
        curRow = startRow;
        for (i = startRow * width; i < endRow * width; i += width) {
          for (j = i + startCol; j < i + endCol; j++) {
            if ((attrs[j] & 0x1000) != 0) {
              selected += " ";
            } else {
              selected += chars[j];
            }
          }
          ++curRow;
          if (curRow != endRow) {
            selected += "\n";
          }
        }
      }
      Clipboard sysClip = defToolkit.getSystemClipboard();

      // Toolkit.getSystemSelection returns null on platforms without a selection clipboard; the
      // null check below handles that case.
      xPrimarySelection = defToolkit.getSystemSelection();

      // Table copy turns column gaps into tabs. StringTokenizer drops empty lines. A space becomes
      // a tab only where every line has a space, or has already ended, at that index. Repeated
      // tabs collapse to one, and leading tabs are stripped. For example, "ab  cd" and "ef  gh"
      // become "ab\tcd" and "ef\tgh".
      if (bTable) {
        StringTokenizer st = new StringTokenizer(selected, "\n");
        String[] table = new String[st.countTokens()];
        String tmp = "";
        int iCnt = 0;
        while (st.hasMoreTokens()) {
          String line = st.nextToken();
          table[iCnt++] = line;
          tmp += (line + "\n");
        }
        tmp = tmp.substring(0, tmp.length() - 1);
        selected = tmp;

        String newSelected = "";
        for (int row = 0; row < table.length; row++) {
          for (int z = 0; z < table[row].length(); z++) {
            char c = table[row].charAt(z);
            if (c == ' ') {
              boolean bCol = true;
              for (i = 0; i < table.length; i++) {
                // A space becomes a column break only if every line has a space at this index;
                // a line too short to reach this index counts as blank here.
                if (z >= table[i].length() || table[i].charAt(z) == ' ') {
                  continue;
                } else {
                  bCol = false;
                  break;
                }
              }
              if (bCol) {
                if (!newSelected.endsWith("\t")) {
                  newSelected += "\t";
                }
              } else {
                newSelected += " ";
              }
            } else {
              newSelected += c;
            }
          }
          newSelected += "\n";
        }

        st = new StringTokenizer(newSelected, "\n");
        String filtered = "";
        while (st.hasMoreTokens()) {
          String s = st.nextToken();
          iCnt = 0;
          for (i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\t') {
              iCnt++;
            } else {
              break;
            }
          }
          s = s.substring(iCnt);
          filtered += s + '\n';
        }
        selected = filtered;
      }

      // Append puts the current clipboard string in front, followed by a newline. If reading the
      // clipboard fails, the stack trace is printed and only "\n" plus the new text is stored.
      if (bAppend) {
        String sClip = "";
        Transferable clipContents = sysClip.getContents(this);
        try {
          if ( (clipContents != null) && (clipContents.getTransferDataFlavors() != null) &&
              (clipContents.isDataFlavorSupported(DataFlavor.stringFlavor)) ) {
            sClip = (String) clipContents.getTransferData(DataFlavor.stringFlavor);
          }
        }
        catch (IOException io) {
          io.printStackTrace();
        }
        catch (UnsupportedFlavorException ufe) {
          ufe.printStackTrace();
        }
        selected = sClip + "\n" + selected;
      }

      sysClip.setContents(new StringSelection(selected), null);
      if (xPrimarySelection != null) {
        xPrimarySelection.setContents(new StringSelection(selected), null);
      }

      if (trHideSel) {
        trimRect = null;
        repaint();
      }
    } else {
      Toolkit.getDefaultToolkit().beep();
    }
  }

  public void onCopy() {
    copyToClip(false, false);
  }

  public void onCopyAppend() {
    copyToClip(false, true);
  }


  public void onCopyTable() {
    copyToClip(true, false);
  }

  /**
   * trHideSel is turned off during the copy so that trimRect survives for onClear; otherwise the
   * clear would find no marking and beep. The setting is restored before the clear, so it still
   * applies there.
   */
  public void onCut() {
    if ( (trimRect == null) || (!schDisp.fmtText)) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    boolean bTemp = trHideSel;
    trHideSel = false;
    onCopy();
    trHideSel = bTemp;

    onClear();
  }

  /**
   * Pastes the clipboard line by line from the caret. pasteMode 0 to 3 maps to write modes 3, 1, 2
   * and -1, and any other value maps to 1. Pasting stops at the bottom row of the screen.
   */
  public void onPaste() {
    if (!schDisp.fmtText) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    Clipboard sysClip = Toolkit.getDefaultToolkit().getSystemClipboard();

    Transferable clipContents = sysClip.getContents(this);

    int mode;
    switch (schDisp.pasteMode) {
      case 0:
        mode = 3;
        break;
      case 1:
        mode = 1;
        break;
      case 2:
        mode = 2;
        break;
      case 3:
        mode = -1;
        break;
      default:
        mode = 1;
        break;
    }

    try {
      // On osType 1 with vendor 1 the flavor checks are skipped, and the clipboard string is read
      // directly.
      if (((CHM.osType == 1)&&(CHM.vendor==1)) ||
          ( (clipContents != null) && (clipContents.getTransferDataFlavors() != null) &&
           (clipContents.isDataFlavorSupported(DataFlavor.stringFlavor))) ) {
        String sClip = (String) clipContents.getTransferData(DataFlavor.stringFlavor);
        BufferedReader in = new BufferedReader(new StringReader(sClip));
        int pos = ps.getCaret();
        int row = ps.rowOf(pos);
        int col = ps.colOf(pos);

        int origRow = row;
        int origCol = col;

        String s;
        while (((s = in.readLine()) != null) &&
               (row < ps.getHeight())) {
          // Mode -1 sends each character as a keystroke. Unless ignoreCRLF is set, the caret moves
          // to the start column of each line first. The whole paste stops at the first character
          // the comm object refuses.
          if (mode == -1) {
            if (!schDisp.ignoreCRLF) {
              soul.getComm().setCaret(row, col, true);
            }
            int ret = 0;
            for (int i = 0; i < s.length(); i++) {
              if (!soul.getComm().sendChar(s.charAt(i))) {
                ret = 3139;
                break;
              }
            }
            if (ret != 0) {
              break;
            }
          } else {
            soul.getComm().writeInPS(pos, s, mode, true);
            // Each following line starts in the same column one row lower. For example, with the
            // caret at row 3, column 10, three lines are written at (3,10), (4,10) and (5,10).
            pos = ps.posOf(row + 1, col);
          }
          ++row;
        }
        // After a direct write, the caret goes back to the cell where pasting began.
        if (mode != -1) {
          soul.getComm().setCaret(origRow, origCol, true);
        }
      }
    }
    catch (IOException ioe) {
      System.out.println(ioe.getMessage());
    }
    catch (UnsupportedFlavorException ufe) {
      System.out.println(ufe.getMessage());
    }
  }

  /**
   * Fills the marked cells with spaces through writeInPS in mode 3, using the same row shapes as
   * copyToClip. It then moves the cursor to the marking's top-left cell and applies the updates
   * that come back. For example, (5,2,10,3) with width 80 clears 10 cells from column 5 on rows 2
   * to 4, and sets the cursor to 165.
   */
  public void onClear() {
    if (trimRect == null) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    int width = ps.getWidth();
    int startCol = trimRect.x;
    int startRow = trimRect.y;
    int endCol = startCol + trimRect.width;
    int endRow = startRow + trimRect.height;
    if (startCol > endCol) {
      int tmp = startCol;
      startCol = endCol;
      endCol = tmp;
    }
    if (startRow > endRow) {
      int tmp = startRow;
      startRow = endRow;
      endRow = tmp;
    }
    char[] c_line = new char[width];
    Arrays.fill(c_line, ' ');

    int i_ml_1;
    if (drawPane.isLineMarking()) {
      for (i_ml_1 = startRow * width; i_ml_1 < endRow * width; i_ml_1 += width) {
        if (startRow == endRow - 1) {
          soul.getComm().writeInPS(i_ml_1 + startCol, c_line, endCol - startCol + 1, 3, true);
        } else if (i_ml_1 == startRow * width) {
          soul.getComm().writeInPS(i_ml_1 + startCol, c_line, width - startCol, 3, true);
        } else if ((i_ml_1 / width + 1) == endRow) {
          soul.getComm().writeInPS(i_ml_1, c_line, endCol, 3, true);
        } else {
          soul.getComm().writeInPS(i_ml_1, c_line, width, 3, true);
        }
      }
    } else {
      for (i_ml_1 = startRow * width; i_ml_1 < endRow * width; i_ml_1 += width) {
        soul.getComm().writeInPS(i_ml_1 + startCol, c_line, endCol - startCol, 3, true);
      }
    }

    int[] ds_update = soul.getComm().ds.setCursor(startRow * width + startCol);
    soul.getComm().processUpdates(ds_update, true, true);

    if (trHideSel) {
      trimRect = null;
    }
    repaint();
  }

  /**
   * The print handler is created on first use and then kept, so onPrintFlush works on the same
   * instance.
   */
  public void onPrint() {
    if (prnHandler == null) {
      prnHandler = new PrnControl(this, fontManager, fontManagerAPL);
    }
    prnHandler.printPage();
  }

  public void onPrintFlush() {

    if (prnHandler != null) {
      prnHandler.printFlush();
    }

  }

  /**
   * Maps the graphic coordinate system onto a pixel rectangle at drawPane's offset, sized as
   * character size times screen cells. For example, 8x16 characters on an 80x24 screen give
   * 640x384. It holds ps's monitor while reading, and drops runtime exceptions.
   */
  private void updateGraphicsInfo() {
    try {
      if (soul.getComm() == null) {
        return;
      }
      graphicActive = soul.getComm().graphicActive;
      if (!graphicActive) {
        return;
      }
      synchronized (ps) {
        GraphicInfo grInfo = ps.getGraphicInfo();
        if (grInfo == null) {
          return;
        }

        Dimension pssize = new Dimension(getCharSize().width * ps.getWidth(),
            getCharSize().height * ps.getHeight());

        if (mapMode == null) {
          mapMode = new MapMode();
        }

        mapMode.setLRect(grInfo.getGraCoordSys());

        mapMode.setDRect(new Rectangle(drawPane.offsetPos.x, drawPane.offsetPos.y,
            pssize.width, pssize.height));

      }
    }
    catch (RuntimeException e) {
    }
  }


  /**
   * On each blink tick, the phase flips and the blink range and caret cell are repainted. The
   * blink timer kills itself once the session is destroyed. Any other timer is killed, and only
   * the blink timer returns true.
   */
  public boolean onTimer(Timer timer) {
    if (timer == blTimer) {
      if (soul.isDestroyed()) {
        blTimer.kill();
        blTimer = null;
        return false;
      }

      blPhase = !blPhase;
      if (blEnd != -1) {
        repaintChars(blStart, blEnd);
      }

      if (ctShow && ctBlink) {
        if (nCaretMove > 0) {
          nCaretMove--;
        }
        repaintChars(ctPos, ctPos);
      }

      return true;
    }

    timer.kill();
    return false;
  }


  /**
   * Repaints after a comm update. A full-screen or format update covers the whole screen; an area
   * update covers its range. start defaults to the length and end to -1, so start >= end means no
   * invalid range. ctBlink is cleared for the update and set back at the end.
   */
  public void onPSUpdate(PSEvent pse) {
    boolean tmpBlink = ctBlink;
    ctBlink = false;
    try {
      // On osType 1, an update arriving without focus pulls focus to the session pane and then to
      // this pane.
      if ((CHM.osType == 1) &&
          !hasFocus()) {
        soul.paneSess.requestFocus();
        this.requestFocus();
      }
      ps = soul.getComm().getPS();

      int start = ps.getLength();
      int end = -1;

      if (pse.isScreenInvalid() || pse.isFormat()) {
        start = 0;
        end = ps.getLength() - 1;
        blStart = -1;
        blEnd = -1;
        fieldsEx = null;
        drawPane.findHotspots();
      } else if (pse.isAreaInvalid()) {
        start = pse.getAreaInvalidStart();
        end = pse.getAreaInvalidEnd();
        // An area whose end wraps back to its start covers the whole screen. For example, with
        // length 1920, start 0 and end 1920, the field cache, blink range and hotspots are reset,
        // just as for a full update.
        if ( (end % ps.getLength()) == start) {
          fieldsEx = null;
          blStart = -1;
          blEnd = -1;
          drawPane.findHotspots();
        }
      }

      if (pse.isHostAlarm() && bHostAlarm) {
        Toolkit.getDefaultToolkit().beep();
      }

      int prevPos = ctPos;
      ctPos = ps.getCaret();

      if (pse.isGraphic()) {
        repaint();
      }

      if (pse.isFormat()) {
        blStart = -1;
        blEnd = -1;
        repaint();
      } else if (start >= end && !bGUI) {
        repaintChars(prevPos, prevPos);
        if ( (prevPos != ctPos)) {
          repaintChars(ctPos, ctPos);
        }
      } else {
        // Otherwise the repaint covers the range plus both caret positions. For example, area 100
        // to 150 with the caret moving from 90 to 200 gives repaintChars(90, 201).
        start = Math.min(Math.min(prevPos, ctPos), start);
        end = Math.max(Math.max(prevPos, ctPos), end) + 1;
        repaintChars(start, end);
      }
      ctBlink = tmpBlink;
    }
    catch (RuntimeException e) {
    }
  }


  /**
   * Handles the first event of each key. Graphic-cursor arrows, lock keys and modifier keys are
   * dealt with here. Mapped keys and non-printable keys go to mapKey now. Most printable
   * characters are left to keyTyped, and AltGr is left to keyReleased.
   */
  public void keyPressed(KeyEvent event) {

    int code = event.getKeyCode();
    int mod = event.getModifiers();
    char ch = event.getKeyChar();

    int iType = Character.getType(ch);
    if (bo_hobaction) {
      ds_ha_deadkey[2] = ch;
    }
    bNotTyped = false;

    // Some umlaut keys arrive with key code 0. The character itself is used as the code, so
    // keyboard lookups can find them.
    if (code == 0) {
      switch (ch) {
        case 'ä':
        case 'ö':
        case 'ü':
        case 'Ä':
        case 'Ö':
        case 'Ü':
        case 'ß':
          code = ch;
          event.setKeyCode(code);
          break;
      }
    }


    // While the keyboard drives the graphic cursor, the arrow keys move its centre within
    // getPreferredSize and consume the key. Any other key continues below.
    if (gcKyb == true) {
      boolean CurKey = true;
      Point newCenter = new Point(gcCenter);
      switch (code) {
        case KeyEvent.VK_LEFT:
          if (newCenter != null && newCenter.x > 0) {
            newCenter.setLocation(newCenter.x - 1, newCenter.y);
          } else {
            return;
          }
          break;
        case KeyEvent.VK_RIGHT:
          if (newCenter != null && newCenter.x < getPreferredSize().width - 1) {
            newCenter.setLocation(newCenter.x + 1, newCenter.y);
          } else {
            return;
          }
          break;
        case KeyEvent.VK_UP:
          if (newCenter != null && newCenter.y > 0) {
            newCenter.setLocation(newCenter.x, newCenter.y - 1);
          } else {
            return;
          }
          break;
        case KeyEvent.VK_DOWN:
          if (newCenter != null && newCenter.y < getPreferredSize().height - 1) {
            newCenter.setLocation(newCenter.x, newCenter.y + 1);
          } else {
            return;
          }
          break;
        default:
          CurKey = false;
          break;
      }

      if (CurKey) {
        if (gcOn != true) {
          setGCurCenter(newCenter);
          return;
        } else {
          moveGCurTo(getGraphics(), newCenter);
          return;
        }
      }
    }

    if ((code == KeyEvent.VK_CAPS_LOCK) || (code == KeyEvent.VK_META) ||
        (code == KeyEvent.VK_SHIFT) || (code == KeyEvent.VK_ALT)) {
      if (code == KeyEvent.VK_CAPS_LOCK) {
        if (CHM.osType != 0) {
          soul.m_on_capslock(true);
        } else {
          soul.m_on_capslock();
        }
      }

      return;
    }

    bAltGr = (code == KeyEvent.VK_ALT_GRAPH);
    bModifier = (mod != 0);
    bCtrl = (code == KeyEvent.VK_CONTROL);

    if (code == KeyEvent.VK_ENTER) {
      int iLocation = event.getKeyLocation();
      if (iLocation != KeyEvent.KEY_LOCATION_UNKNOWN) {
        if (iLocation == KeyEvent.KEY_LOCATION_STANDARD) {
          bEnterNum = false;
        } else {
          bEnterNum = true;
        }
      }
    }

    if (bCtrl) {
      boolean bNative = true;
      int iLocation = event.getKeyLocation();
      if (iLocation != KeyEvent.KEY_LOCATION_UNKNOWN) {
        if (iLocation == KeyEvent.KEY_LOCATION_LEFT) {
          bLeftCtrl = true;
        } else {
          bLeftCtrl = false;
        }
        bNative = false;
      }
      if (bNative) {
        bLeftCtrl = CHM.isCtrlPressed(this.getClass(), true);
      }
      // When the "eclipse" feature is present, a Control press is not mapped.
      if (HobContext.getFeature("eclipse") != null) {
        return;
      }
    }

    if (bAltGr) {
      return;
    }

    HobAction ha = schKyb.getKeybInfo(code, mod);

    if (ha != null) {
      bKeyMapped = false;
      mapKey(event);
      // bDialog is inherited. When the action opened a dialog, the key is not marked as mapped, so
      // the following events can still send it.
      if (bDialog) {
        bKeyMapped = false;
        bDialog = false;
      } else {
        bKeyMapped = true;
        bo_hobaction = true;
      }
    } else {
      // Printable characters are sent from here only for numpad keys, or for Meta on osType 3.
      // keyTyped sends the rest.
      if ((iType != Character.CONTROL) && (ch != (char) 0) && (ch != (char) 65535)) {
        if ( (mod == InputEvent.META_MASK) && (CHM.osType == 3)) {
          mapKey(event);
        } else {
          switch (code) {
            case KeyEvent.VK_NUMPAD0:
            case KeyEvent.VK_NUMPAD1:
            case KeyEvent.VK_NUMPAD2:
            case KeyEvent.VK_NUMPAD3:
            case KeyEvent.VK_NUMPAD4:
            case KeyEvent.VK_NUMPAD5:
            case KeyEvent.VK_NUMPAD6:
            case KeyEvent.VK_NUMPAD7:
            case KeyEvent.VK_NUMPAD8:
            case KeyEvent.VK_NUMPAD9:
            case KeyEvent.VK_MULTIPLY:
            case KeyEvent.VK_ADD:
            case KeyEvent.VK_SUBTRACT:
            case KeyEvent.VK_DECIMAL:
            case KeyEvent.VK_DIVIDE:

              bNumKey = true;
              mapKey(event);
              break;

          }
        }
      } else {
        switch (code) {
          case 0xdc:
          case 0xdd:

            break;
          default: {
            // Non-printable keys are sent here, except codes 0xdc and 0xdd and keys held with
            // Ctrl+Alt. With vendor 0, code 0x77 is sent even with Ctrl+Alt.
            if (mod != (InputEvent.CTRL_MASK | InputEvent.ALT_MASK)) {
              mapKey(event);

            }
            break;
          }
        }

        if ((CHM.vendor == 0) && (mod == (InputEvent.CTRL_MASK | InputEvent.ALT_MASK)) && (code == 0x77)) {
          mapKey(event);
        }
      }
    }
  }

  /**
   * Sends keys that go to the host on release: Control on its own, PrintScreen, AltGr, and
   * modified keys the press did not already send. It also sends a '?' that keyTyped postponed. At
   * the end it resets the per-key flags.
   */
  public void keyReleased(KeyEvent event) {

    int code = event.getKeyCode();
    int mod = event.getModifiers();

    char ch = event.getKeyChar();

    if (code == KeyEvent.VK_CAPS_LOCK) {
      if (CHM.osType != 0) {
        soul.m_on_capslock(false);
      }
    }

    boolean bMapped = false;
    bNumKey = false;

    bKeyMapped = false;

    if (code != 0) {
      switch (code) {
        case KeyEvent.VK_CONTROL:
          if (CHM.vm_name == 1) {
            bCtrl = false;
            return;
          }
          // A Control release is sent as its own key unless Alt is held, or vm_name is 1, in which
          // case only the flag is cleared.
          if (bCtrl==true && mod != InputEvent.ALT_MASK) {
            mapKey(event);
            bMapped = true;
          }
          bCtrl = false;
          break;

        case KeyEvent.VK_PRINTSCREEN:
          mapKey(event);
          bMapped = true;
          break;

        case KeyEvent.VK_ALT_GRAPH:
          if (bAltGr) {
            mapKey(event);
            bMapped = true;
          }
          bAltGr = false;
          break;

        default:
          if ( (mod != 0) && (mod != InputEvent.ALT_MASK)) {
            if (bModifier) {

              // Modified keys other than plain Alt are sent on release only if bModifier survived,
              // meaning mapKey did not already run for them. The characters '`' and '¨' are never
              // sent here.
              if ( (ch != '`') && (ch != '¨')) {
                mapKey(event);
                bMapped = true;

              }
            }
            bModifier = false;
          }
          break;
      }
    }


    if ( ( (CHM.osType == 1) ||
           (CHM.osType == 5) ||
           (CHM.osType == 4)) &&
        bNotTyped && !bMapped) {
      mapKey(event);
    }
    bKeyMapped = false;
    bNotTyped = false;
  }

  /**
   * Sends printable characters that keyPressed left alone. Numpad keys are skipped through
   * bNumKey. On osType 1, 4 and 5 a '?' is postponed to keyReleased.
   */
  public void keyTyped(KeyEvent event) {


    char ch = event.getKeyChar();
    int iType = Character.getType(ch);
    bNotTyped = false;
    bAltGr = false;

    // After a mapped action, a modifier symbol typed with the same modifiers as a recorded dead
    // key is swallowed and the dead-key state cleared. Otherwise, a typed character that differs
    // from the one seen at the press is replaced with the pressed character.
    if (bo_hobaction) {
      bo_hobaction = false;
      if ( (iType == Character.MODIFIER_SYMBOL) && (ds_ha_deadkey[0] != 0)) {
        if (ds_ha_deadkey[1] == event.getModifiers()) {
          ds_ha_deadkey[2] = ds_ha_deadkey[1] = ds_ha_deadkey[0] = 0;
          return;
        }
      } else {
        if (ds_ha_deadkey[2] == ch) {
        } else {
          event.setKeyChar( (char) ds_ha_deadkey[2]);
          ds_ha_deadkey[2] = ds_ha_deadkey[1] = ds_ha_deadkey[0] = 0;
        }
      }
    }

    if ((iType != Character.CONTROL) && (ch != 65535) && !bNumKey) {
      if ((CHM.osType != 1) && (CHM.osType != 5) && (CHM.osType != 4)) {
        mapKey(event);
      } else if (ch == '?') {
        bNotTyped = true;
      } else {
        mapKey(event);
      }
    }
    bNumKey = false;
  }

  /**
   * Sends one key to the host. With a keyboard-scheme action it runs that action; otherwise it
   * builds a KybInfo, converts it and sends it, consuming the event when the keyboard accepts it.
   */
  public void mapKey(KeyEvent event) {

    int code = event.getKeyCode();
    int mod = event.getModifiers();

    char ch = event.getKeyChar();
    if (bKeyMapped) {
      return;
    }

    boolean bEnter = false;

    bModifier = false;
    if (code == KeyEvent.VK_ENTER) {
      bEnter = true;
      if (bEnterNum) {
        code = 165;
      } else {
        code = KeyEvent.VK_ENTER;
      }
    }

    // Control is looked up as 162 for the left key and 163 otherwise. On osType 1 its modifiers
    // are cleared for the lookup.
    if (code == KeyEvent.VK_CONTROL) {
      if (bLeftCtrl) {
        code = 162;
      } else {
        code = 163;
      }
      if ( (CHM.osType == 1)) {
        mod = 0;
      }
    }

    HobAction ha = schKyb.getKeybInfo(code, mod);
    if (ha == null) {
      // A numpad Enter with no mapping for code 165 falls back to VK_ENTER before sending.
      if (bEnter && (code == 165)) {
        code = KeyEvent.VK_ENTER;
      }

      // A bare Alt with key code 0 is not sent unless the bAplKey flag of the comm object's ds is
      // set.
      if ( (code == 0) && (CHM.osType != 3) &&
          (mod == InputEvent.ALT_MASK) &&
          !soul.getComm().ds.bAplKey) {
        return;
      }

      KybInfo key = new KybInfo(code, mod, ch);

      soul.getKeyboard().convertCodeKey(key);
      if (soul.getKeyboard().sendKey(key, 0)) {
        event.consume();
      }


      if (bGUI) {
        if (code == KeyEvent.VK_TAB) {
          repaint();
        }
      }
    } else {
      // Dead-key codes are recorded before the action runs, so keyTyped can match the dead
      // character that follows.
      if ( (code >= KeyEvent.VK_DEAD_GRAVE) && (code <= KeyEvent.VK_DEAD_SEMIVOICED_SOUND)) {
        ds_ha_deadkey[0] = code;
        ds_ha_deadkey[1] = mod;
        ds_ha_deadkey[2] = 0;
      }
      soul.performHA(ha);
      // After the action with the id that doCommand routes to onPrint, focus returns to the
      // session's pane.
      if (ha.id == 1021837344) {
        soul.paneSess.getPaneTE().requestFocus();
      } else if (bGUI) {
        if (ha.id == 786432051) {
          repaint();
        }
      }
    }
  }

  /**
   * Unless a drag is in progress, a resize resets the draw offset, lays out the parent again, and
   * refreshes the graphic mapping.
   */
  public void componentResized(ComponentEvent ce) {
    if (!bDrag) {
      drawPane.offsetPos = new Point(0, 0);
      if (getParent() != null) {
        getParent().getLayout().layoutContainer(getParent());
      }
      updateGraphicsInfo();
      repaint();
    }
  }

  public void componentHidden(ComponentEvent ce) {
  }

  public void componentMoved(ComponentEvent ce) {
  }

  public void componentShown(ComponentEvent ce) {
  }

  /**
   * Records the press. Graphic-cursor mouse modes stop here, and an attached mouse sends an
   * emulator button action, stopping when the action is handled. A left press, or a right press on
   * osType 1 with vendor 1, drops the old marking and anchors a new empty one at the pressed cell.
   */
  public void mousePressed(MouseEvent me) {

    super.mousePressed(me);

    mousePressPos = me.getPoint();

    if ( (me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
      mPressed = true;
    }
    if (gcMouse || gcMouseBtns) {
      return;
    }
    if (mouseAttachToEmu) {
      int mouseId = 0;
      HobAction hAction;
      if ( (me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
        mouseId = 543227946;
      } else if ( (me.getModifiers() & InputEvent.BUTTON2_MASK) != 0) {
        mouseId = 543227949;
      } else if ( (me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
        mouseId = 543227947;
      }
      hAction = new HobAction(mouseId, "", "", "", null);
      if (soul.performHA(hAction)) {
        me.consume();
        return;
      }

    }

    if (((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) ||
        ((CHM.osType == 1) &&
         (CHM.vendor==1)&&
        ( (me.getModifiers() & InputEvent.BUTTON3_MASK) != 0))) {
      if (trimRect != null) {
        trimRect = null;
        repaint();
      }
      try {
        trStart = drawPane.mapToRowCol(me.getPoint());
        trimRect = new Rectangle(trStart);
        bDrag = true;
      }
      catch (Exception e) {
        System.out.println(e.getMessage());
      }
    }
    trCtrl = bCtrl;
  }

  /**
   * Finishes a press. It sends the attached-mouse release action, and runs the right-button scheme
   * action for a right click that moved less than 5 pixels on each axis. It ends a selecting drag
   * and discards a marking that stayed on one cell or has no area.
   */
  public void mouseReleased(MouseEvent me) {

    super.mouseReleased(me);

    if (mouseAttachToEmu) {
      int mouseId = 0;
      HobAction hAction;
      if ( (me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
        mouseId = 543227932;
      } else if ( (me.getModifiers() & InputEvent.BUTTON2_MASK) != 0) {
        mouseId = 543227948;
      } else if ( (me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
        mouseId = 543227933;
      }
      hAction = new HobAction(mouseId, "", "", "", null);
      if (soul != null && soul.performHA(hAction)) {
        me.consume();
        return;
      }
    }

    if ( ( (me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) &&
        mPressed) {
      if (Math.abs(mousePressPos.x - me.getPoint().x) < 5 &&
          Math.abs(mousePressPos.y - me.getPoint().y) < 5) {
        lastCaret = ps.getCaret();
        HobAction hAction = schMouse.getHobAction(2);
        Log.ds_log.m_log(null, 300, "PaneTxt - mouseReleased() on right mouse button with mapping="+
        		((hAction != null) ? hAction.shortName : "") + " - hashcode=" + System.identityHashCode(this), null, null);
        if (soul != null && soul.performHA(hAction)) {
          me.consume();
        } else {
          Log.ds_log.m_log(null, 300, "PaneTxt - mouseReleased() on right mouse button with mapping="+
        		  ((hAction != null) ? hAction.shortName : "") + " failed - hashcode="+System.identityHashCode(this), null, null);
        }
        mPressed = false;
      }
    }

    if (gcMouse || gcMouseBtns) {

      return;
    }
    if (((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) ||
        ((CHM.osType == 1) &&
         ( (me.getModifiers() & InputEvent.BUTTON3_MASK) != 0))) {
      bDrag = false;
      if ((trStart != null &&
           trStart.equals(drawPane.mapToRowCol(me.getPoint())))
          || (trimRect != null &&
              (trimRect.width == 0 || trimRect.height == 0))) {

        // AWT sends no click event when the pointer moved between press and release. A small move
        // within one cell is therefore passed to mouseClicked here.
        if(! mousePressPos.equals(me.getPoint()))
          mouseClicked(me);

        trStart = null;
        trimRect = null;
        onUnmark();
      }
      repaint();
    }
  }

  /**
   * Maps the button to a mouse-scheme index: 0 for left, 2 for right, 1 for others, and 3 for a
   * left double click. In graphic-button mode it sends a fixed key instead.
   */
  public void mouseClicked(MouseEvent me) {

    super.mouseClicked(me);

    byte btn;
    if ( (me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
      btn = 0;
    } else if ( (me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
      btn = 2;
    } else {
      btn = 1;
    }

    if ( btn == 2  && !mPressed) {
      return;
    }

    mPressed = false;

    if (me.getClickCount() == 2) {
      if (btn == 0) {
        btn = 3;
      }
    }
    if (gcMouseBtns) {
      int fn;

      if ( (me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
        fn = 543227932;
      }
      else if ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
        fn = 543227933;
      }
      else {
        fn = 543227932;
      }
      soul.getKeyboard().sendKey(new KybInfo(fn), 0);
    } else if (!gcMouse) {
      lastCaret = ps.getCaret();
      HobAction hAction = schMouse.getHobAction(btn);
      if (soul.performHA(hAction)) {
        me.consume();
      }
    }

  }

  /**
   * Clamps the point to the component bounds before it moves the graphic cursor. For example, with
   * width 640 an x of 700 becomes 639.
   */
  public void mouseMoved(MouseEvent me) {
    lastPoint = me.getPoint();
    if (!gcMouse) {
      return;
    }
    Point curPoint = me.getPoint();
    if (curPoint.x <= 0) {
      curPoint.setLocation(0, curPoint.y);
    }
    if (curPoint.y <= 0) {
      curPoint.setLocation(curPoint.x, 0);
    }
    if (curPoint.x >= getSize().width) {
      curPoint.setLocation(getSize().width - 1, curPoint.y);
    }
    if (curPoint.y >= getSize().height) {
      curPoint.setLocation(curPoint.x, getSize().height - 1);
    }
    if (!gcOn ) {
      setGCurCenter(curPoint);
      return;
    }
    moveGCurTo(getGraphics(), curPoint);
  }

  /**
   * Half a character cell is added before mapping, so the marking edge snaps to the nearest cell
   * boundary; for example, 640 px over 80 columns adds 4 px. When dragging upward, two extra rows
   * above the marking are redrawn: y 10 with height -3 redraws 5 rows starting at row 5.
   */
  public void mouseDragged(MouseEvent me) {
    if (bDrag) {
      if (trStart == null) {
        return;
      }
      Point mPt = me.getPoint();
      mPt.x += drawPane.size.width / ps.getWidth() / 2;
      mPt.y += drawPane.size.height / ps.getHeight() / 2;
      Point pt = drawPane.mapToRowCol(mPt);
      if (pt.x == trStart.x && pt.y == trStart.y) {
        trimRect = new Rectangle(trStart);
      } else {
        trimRect.setSize(pt.x - trStart.x, pt.y - trStart.y);
      }

      if (trimRect.height < 0) {
        redraw( (trimRect.y + trimRect.height - 2) * ps.getWidth(),
               (0 - trimRect.height + 2) * ps.getWidth());
      } else {
        redraw(trimRect.y * ps.getWidth(),
               (trimRect.height != 0) ? trimRect.height * ps.getWidth() : ps.getWidth());
      }

    }
  }

  /**
   * Switches the renderer without changing bOTFcache. The new pane is marked as focused and its
   * hotspots are found again.
   */
  public void toggleOTF() {
    bGUI = !bGUI;
    if (bGUI) {
      drawPane = new DrawPaneGUI(this, false, fontManager, fontManagerAPL);
    } else {
      drawPane = new DrawPane(this, false, fontManager, fontManagerAPL);
    }
    drawPane.hasFocus = true;
    drawPane.findHotspots();
    this.repaint();
  }

  /**
   * The renderer is rebuilt only when the session setting changed. After that, every rs call
   * reloads its settings into the current drawPane, including a newly built one. loadDispInfo
   * still skips work when the display timestamp is unchanged.
   */
  public void onBundleChange() {
    SchSess session = (SchSess) soul.getBundle().
        getScheme(32768, schemeTag.schemeID, schemeTag.member, null);

    if (bOTFcache != session.isGUIOnTheFly()) {
      bOTFcache = session.isGUIOnTheFly();

      bGUI = session.isGUIOnTheFly();

      if (bGUI) {
        drawPane = new DrawPaneGUI(this, false, fontManager, fontManagerAPL);
      } else {
        drawPane = new DrawPane(this, false, fontManager, fontManagerAPL);
      }
    }

    schDisp = (SchDisp) soul.getScheme(228613);
    loadDispInfo();

    drawPane.rsDisplay();

    schKyb = (SchKeyboard) soul.getScheme(228614);
    schMouse = (SchMouse) soul.getScheme(228615);
    drawPane.rsLocalPrn();
    drawPane.rsColor();
    drawPane.rsOthers();
    drawPane.rsHotspots();
    drawPane.findHotspots();

    repaint();
  }

  public SchColor getColorScheme() {
    return (SchColor) soul.getScheme(229132);
  }

  /**
   * Event ids -9 and -8 switch graphic mode off and on; either one refreshes the mapping and
   * repaints.
   */
  public void doCommEvent(int id, int cause) {
    boolean graphicChanged = false;

    switch (id) {
      case -9:
        graphicActive = false;
        graphicChanged = true;
        break;
      case -8:
        graphicActive = true;
        graphicChanged = true;
        break;
    }

    if (graphicChanged) {
      updateGraphicsInfo();

      repaint();
    }
  }

  private void setGCurCenter(Point center) {
    gcCenter.setLocation(center);
  }

  /**
   * getGraphics returns null for a component that is not displayable. In that case the centre is
   * left unchanged as well.
   */
  private void moveGCurTo(Graphics g, Point newCenter) {
    if (g != null) {
      drawPane.drawGCur(g);
      setGCurCenter(newCenter);
      drawPane.drawGCur(g);
    }
  }

  public void attachMouseToEmu(boolean value) {
    mouseAttachToEmu = value; 
  }

  /**
   * Focus that reaches the frame, dbPanel or session pane is passed on to this pane, and the
   * request runs on the event dispatch thread.
   */
  public void focusGained(FocusEvent fe) {

    if (fe.getSource() != this) {

      final PaneTxt ds_tmp_panetxt = this;
      Runnable ds_doreqfoc = new Runnable() {
        public void run() {
          ds_tmp_panetxt.requestFocusInWindow();
        }
      };
      if (EventQueue.isDispatchThread())
        ds_doreqfoc.run();
      else
        EventQueue.invokeLater(ds_doreqfoc);
    }
  }

  public void focusLost(FocusEvent fe) {
  }

  /**
   * The answer comes from drawPane, and onPSUpdate relies on it to decide whether to take focus.
   */
  public boolean hasFocus() {
    return (drawPane.hasFocus());

  }

  /**
   * Returns the ps position of the cell under the last mouse position, computed as row * width +
   * col.
   */
  public int getMousePSPosition() {
    Point actualPos = drawPane.mapToRowCol(mousePos);
    return ps.posOf(actualPos.y, actualPos.x);
  }

  /**
   * Sized as character size times screen cells; the graphic-cursor arrow keys are bounded by it.
   */
  public Dimension getPreferredSize() {
    return new Dimension(getCharSize().width * ps.getWidth(),
        getCharSize().height *ps.getHeight());
  }

}
